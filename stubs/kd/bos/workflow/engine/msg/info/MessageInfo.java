// Stand-in for the message center's message: plain data kept by MessageCenterServiceHelper.
package kd.bos.workflow.engine.msg.info;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.LocaleString;

/**
 * Plain holder of one message's values, with a getter only for content and user ids; the user id
 * list starts empty rather than null.
 */
public class MessageInfo {

    private LocaleString messageTitle;
    private LocaleString messageContent;
    private String type;
    private List<Long> userIds = new ArrayList<>();
    private String entityNumber;
    private String tag;

    public void setMessageTitle(LocaleString messageTitle) { this.messageTitle = messageTitle; }
    public LocaleString getMessageContent() { return messageContent; }
    public void setMessageContent(LocaleString messageContent) { this.messageContent = messageContent; }
    public void setType(String type) { this.type = type; }
    public List<Long> getUserIds() { return userIds; }
    public void setUserIds(List<Long> userIds) { this.userIds = userIds; }
    public void setEntityNumber(String entityNumber) { this.entityNumber = entityNumber; }
    public void setTag(String tag) { this.tag = tag; }
}
