/*
 * Describes one live item with text fields for id, name, detail and image, plus start and end
 * times held as long numbers rather than as text.
 */
package cn.fentato.zzvideo.bean;

public class LiveBean {
    private String id;
    private String detail;
    private String img;
    private String name;
    /**
     * No unit is fixed here; whoever fills starttime and endtime decides it, and both stay 0 when
     * never set.
     */
    private long starttime;
    private long endtime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getStarttime() {
        return starttime;
    }

    public void setStarttime(long starttime) {
        this.starttime = starttime;
    }

    public long getEndtime() {
        return endtime;
    }

    public void setEndtime(long endtime) {
        this.endtime = endtime;
    }
}
