/*
 * Carries one comment record as plain strings, with a getter and setter for each field, so values
 * such as likes and time keep whatever text they were given and must be parsed before any
 * arithmetic.
 */
package cn.fentato.zzvideo.bean;

public class CommitsBean {
    private String id;
    private String name;
    private String pic;
    /**
     * Likes arrive as text; a value like "12" must be parsed before it can be incremented.
     */
    private String likes;
    private String time;
    private String content;
    private String state;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
