// Stand-in for the sibling module's Word-template repository over the template rows of the store.
package kd.sihc.soebs.business.domain.tempmanage;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

public class WordFileTmpRepository {

    private static final WordFileTmpRepository INSTANCE = new WordFileTmpRepository();

    public static WordFileTmpRepository getInstance() {
        return INSTANCE;
    }

    /**
     * Enabled ("enable" = "1") Word templates (entity {@code soebs_wordfiletmp}, a plain name of this
     * stand-in; fields name, bosprinttemplate) bound to the given print templates.
     */
    public DynamicObject[] loadForStdTpls(List<Long> bosPrintTplIds) {
        QFilter filter = new QFilter("bosprinttemplate.id", "in", bosPrintTplIds).and(new QFilter("enable", "=", "1"));
        return new HRBaseServiceHelper("soebs_wordfiletmp").loadDynamicObjectArray(new QFilter[]{filter});
    }
}
