/*
 * Nests three empty static classes that carry no fields or methods.
 */
package cn.fentato.zzvideo.bean;

/**
 * 直播分类菜单
 */
public class LiveTypeBean {

    public static class DataBeanX {

        public static class DataBean {

            public static class MenulistBean {
            }
        }
    }
}
