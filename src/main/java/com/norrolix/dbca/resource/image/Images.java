package com.norrolix.dbca.resource.image;

/**
 * 定义对话中要显示的图片，字符串的形式给出
 */
public class Images {

    /**
     * Derived from this class's own package, so PREFIX becomes the classpath path
     * "/com/norrolix/dbca/resource/image/". Moving the class changes where every image below is
     * looked up.
     */
    private static final String PACKAGE_NAME = Images.class.getPackage().getName();

    /** image的路径 **/
    public static final String PREFIX = "/" + PACKAGE_NAME.replace(".", "/") + "/";
    /** 左上角的图标 **/
    public static final String DBCA_TITLE = PREFIX + "dbca.png";
    /** dbca的logo **/
    public static final String DBCA_DESCRIPTOR = PREFIX + "dbcabg2.png";
    /** 对话框左边图片 **/
    public static final String LEFT = PREFIX + "dbcabg3.png";
    /** 对话框左边图片 **/
    public static final String CDE_LEFT = PREFIX + "dbcabg4.png";
    /** 欢迎页面左侧图片 **/
    public static final String WELCOME_LEFT = PREFIX + "dbcabg.png";
    /** 不可点击的按钮的图标 **/
    public static final String NEXT_DISABLE = PREFIX + "next_page.png";
    /** 可点击的按钮的图标 **/
    public static final String NEXT_ABLE = PREFIX + "current.png";
    /** 正确按钮的图标 **/
    public static final String OK = PREFIX + "ok.png";

}
