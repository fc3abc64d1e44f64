/*
 * Carries one document message: which document it is (id, url, docName), what happens to it
 * (view), where it stands (page, step, count), and a nested Media state. The outer class has a
 * setter for every field, and each field stays 0 or null until one is called.
 */
package tv.buka.roomSdk.entity;

/**
 * A document message (RPC 4003): view 1 add, 2 delete, 3 media; media is set for audio/video documents.
 */
public class DocRpcEntity {
    private String id;
    private String url;
    private String docName;
    private int view;
    private int rpcNums;
    private int page;
    private int step;
    private int count;
    /**
     * Stays null until setMedia is called, and getMedia then returns null, so a reader must check
     * it before asking for play state.
     */
    private Media media;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDocName() {
        return docName;
    }

    public void setDocName(String docName) {
        this.docName = docName;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public int getRpcNums() {
        return rpcNums;
    }

    public void setRpcNums(int rpcNums) {
        this.rpcNums = rpcNums;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    /**
     * Has getters only and no constructor of its own, so its three fields can be set only through
     * reflection, such as a JSON parser; otherwise they stay false, false and 0.
     */
    public static class Media {
        private boolean audio;
        private boolean play;
        private int time;

        public boolean isAudio() {
            return audio;
        }

        public void setAudio(boolean audio) {
            this.audio = audio;
        }

        public boolean isPlay() {
            return play;
        }

        public int getTime() {
            return time;
        }
    }
}
