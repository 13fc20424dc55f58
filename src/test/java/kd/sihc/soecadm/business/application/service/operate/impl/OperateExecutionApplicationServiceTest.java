/*
 * Tests the list operations that open the talk and outgoing-audit input forms.
 * convoOperationExecution and outAuditOperationExecution take the selected ids, the operation and
 * the view. For one pending row they show the single form with that id; for several they show the
 * multi form with the pending ids joined by commas. The shown page id is stored under
 * "childPageId" in the list's page cache. They refuse with an error notice when no row is pending,
 * show a tip when more than 200 ids are selected, and do nothing for another key or for a view
 * that is not a list.
 */
package kd.sihc.soecadm.business.application.service.operate.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.FormShowParameter;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListView;
import kd.sihc.soecadm.business.TestData;

/**
 * The list's "enter talk" and "enter outgoing audit" operations open the one-row or the several-row input form.
 */
class OperateExecutionApplicationServiceTest {

    /**
     * Created directly with new rather than through ServiceFactory.
     */
    private final OperateExecutionApplicationService service = new OperateExecutionApplicationService();

    @BeforeEach
    void reset() {
        TestData.reset();
    }

    private static List<Object> rows(String entity, String... statuses) {
        // Each row gets the given status and a fullname N0, N1 and so on; the primary keys come
        // back in creation order so joined id strings can be compared.
        List<Object> ids = new ArrayList<>();
        for (String status : statuses) {
            ids.add(TestData.row(entity, "activitystatus", status, "fullname", "N" + ids.size()).getPkValue());
        }
        return ids;
    }

    private static ListView list(String entity, List<Object> ids) {
        ListShowParameter param = new ListShowParameter();
        param.setFormId("bos_list");
        param.setBillFormId(entity);
        // The list's selected rows mirror the ids, and the same ids are also passed to the
        // service.
        ListView list = new ListView(param);
        ids.forEach(id -> list.getSelectedRows().add(new ListSelectedRow(id)));
        return list;
    }

    private static FormShowParameter shown(ListView list) {
        // Exactly one form must have been shown, its page id cached as "childPageId", and its view
        // registered on the list so it can be found again.
        assertEquals(1, list.getShownForms().size());
        FormShowParameter shown = list.getShownForms().get(0);
        assertEquals(shown.getPageId(), list.getPageCache().get("childPageId"));
        assertNotNull(list.getView(shown.getPageId()));
        return shown;
    }

    @Test
    void convoOpensSingleOrMultiInputForm() {
        List<Object> one = rows("soecadm_convo", "0");
        ListView single = list("soecadm_convo", one);
        service.convoOperationExecution(one, new FormOperate("tbl_inpconvo", single), single);
        FormShowParameter form = shown(single);
        assertEquals("soecadm_inpconvo_single", form.getFormId());
        // With one row the custom param holds the id value itself, not a joined string.
        assertEquals(one.get(0), form.getCustomParam("convo_id"));

        // several rows, one of them done: only the pending ones go, flagged as filtered
        List<Object> several = rows("soecadm_convo", "0", "1", "0");
        ListView multi = list("soecadm_convo", several);
        service.convoOperationExecution(several, new FormOperate("tbl_inpconvo", multi), multi);
        form = shown(multi);
        assertEquals("soecadm_inpconvo_multi", form.getFormId());
        // The ids are joined with a plain comma in selection order, leaving out the middle row
        // with status "1".
        assertEquals(several.get(0) + "," + several.get(2), form.getCustomParam("convo_id"));
        assertEquals(Boolean.TRUE, form.getCustomParam("is_filter"));
    }

    @Test
    void convoRefusesDoneRowsTooManyRowsAndOtherKeys() {
        // No selected row has status "0", so an error notice is expected and no form.
        List<Object> done = rows("soecadm_convo", "1", "2");
        ListView list = list("soecadm_convo", done);
        service.convoOperationExecution(done, new FormOperate("tbl_inpconvo", list), list);
        assertTrue(list.getShownForms().isEmpty());
        assertEquals("error", list.getNotices().get(0).kind());

        List<Object> many = new ArrayList<>();
        // The ids 1 to 201 are never stored as rows; a tip rather than the done-rows error is
        // expected, with no form shown.
        for (long i = 1; i <= 201; i++) {
            many.add(i);
        }
        ListView big = list("soecadm_convo", many);
        service.convoOperationExecution(many, new FormOperate("tbl_inpconvo", big), big);
        assertEquals("tip", big.getNotices().get(0).kind());
        assertTrue(big.getShownForms().isEmpty());

        List<Object> pending = rows("soecadm_convo", "0");
        ListView other = list("soecadm_convo", pending);
        // The same pending row under a key other than tbl_inpconvo opens nothing.
        service.convoOperationExecution(pending, new FormOperate("tbl_other", other), other);
        assertTrue(other.getShownForms().isEmpty());
        // a card is not a list: nothing happens
        FormView card = new FormView(new FormShowParameter(), null);
        service.convoOperationExecution(pending, new FormOperate("tbl_inpconvo", card), card);
        assertTrue(card.getShownForms().isEmpty());
    }

    @Test
    void outAuditOpensSingleOrMultiInputForm() {
        List<Object> one = rows("soecadm_outaudit", "0");
        ListView single = list("soecadm_outaudit", one);
        // The outgoing-audit handler is driven by the same tbl_inpconvo key as the talk handler.
        service.outAuditOperationExecution(one, new FormOperate("tbl_inpconvo", single), single);
        FormShowParameter form = shown(single);
        assertEquals("soecadm_outaudit_single", form.getFormId());
        assertEquals(one.get(0), form.getCustomParam("outaudit_id"));

        List<Object> several = rows("soecadm_outaudit", "0", "0");
        ListView multi = list("soecadm_outaudit", several);
        service.outAuditOperationExecution(several, new FormOperate("tbl_inpconvo", multi), multi);
        form = shown(multi);
        assertEquals("soecadm_outaudit_multi", form.getFormId());
        assertEquals(several.get(0) + "," + several.get(1), form.getCustomParam("outaudit_id"));
        // Both rows are pending, so none is dropped and is_filter is not set at all.
        assertNull(form.getCustomParam("is_filter"));

        List<Object> done = rows("soecadm_outaudit", "1", "1");
        ListView refused = list("soecadm_outaudit", done);
        service.outAuditOperationExecution(done, new FormOperate("tbl_inpconvo", refused), refused);
        assertTrue(refused.getShownForms().isEmpty());
        assertEquals("error", refused.getNotices().get(0).kind());
    }
}
