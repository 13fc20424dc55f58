// Stand-in for the platform's permission service; the permission server is not rebuilt: Granting
// grants what is asked and keeps each question.
package kd.bos.permission.api;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public interface PermissionService {

    boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId);

    /** Grants every permission asked for and records the question. */
    class Granting implements PermissionService {
        private final List<String> asked = Collections.synchronizedList(new ArrayList<>());

        @Override
        public boolean hasSpecificPerm(long userId, String appId, String entityNum, String permItemId) {
            asked.add(userId + "/" + appId + "/" + entityNum + "/" + permItemId);
            return true;
        }
    }
}
