/*
 * Carries one video's id, name, picture, addtime and sort fields as strings, each with a getter
 * and setter; the list adapters display it and the history table reuses it.
 */
package cn.fentato.zzvideo.bean;

public class VideoBean {
    private String id;
    /**
     * HistoryHelper.getAllHistory fills this with the stored watch time instead of a server value.
     */
    private String addtime;
    /**
     * This holds either a full URL or a path relative to PortUtils.BASE_IMG; the adapter tells
     * them apart by "http".
     */
    private String pic;
    private String name;
    private String sort;
    private String sortname;
    private String id1;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getSortname() {
        return sortname;
    }

    public void setSortname(String sortname) {
        this.sortname = sortname;
    }

    public String getId1() {
        return id1;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }
}
