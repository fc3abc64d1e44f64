/*
 * Pairs a document id with the document's last message and its window rectangle, so one entry can
 * restore both the content and the placement. Either part stays null until set.
 */
package tv.buka.roomSdk.entity;

/**
 * A document in the room snapshot.
 */
public class SnapshotBigBean {
    private String id;
    private DocRpcEntity docRpcEntity;
    private MultipleDocMoveBean multipleDocMoveBean;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public DocRpcEntity getDocRpcEntity() {
        return docRpcEntity;
    }

    public void setDocRpcEntity(DocRpcEntity docRpcEntity) {
        this.docRpcEntity = docRpcEntity;
    }

    public MultipleDocMoveBean getMultipleDocMoveBean() {
        return multipleDocMoveBean;
    }

    public void setMultipleDocMoveBean(MultipleDocMoveBean multipleDocMoveBean) {
        this.multipleDocMoveBean = multipleDocMoveBean;
    }
}
