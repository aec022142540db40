/*
 * Exposes channel category values as public string fields without accessors.
 */
package cn.fentato.zzvideo.bean;

/**
 * 频道分类（栏目）
 */
public class RecommendedBean {
    public String id;
    public String name;
    public String detail;
    public String img;
    public String channelid;
    public String bctime;
}
