/*
 * Holds one live schedule entry as four strings, keeping day and time as separate fields, each
 * with a getter and setter.
 */
package cn.fentato.zzvideo.bean;

public class LiveListBean {
    private String id;
    private String name;
    private String day;
    private String time;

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

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
