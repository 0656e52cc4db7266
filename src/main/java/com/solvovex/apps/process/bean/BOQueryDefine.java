package com.solvovex.apps.process.bean;

/**
 * 用于存储bo查询定义信息的Bean类。<br>
 */
public class BOQueryDefine {

    /**
     * All fields start as null. The setters store whatever they are given unchecked, so readers
     * must handle null for any field that was never set.
     */
    private String vapid;//查询编号
    private String vaplabel;//查询名称
    private String vaptype;//查询类型
    private String vapwintitle;//查询对应的窗口标题
    private String vapurl;//查询视图对应的url
    /**
     * vaptreeclassname and vaptreeinitmethod are plain strings here. Nothing in this class checks
     * that they name a loadable class or method.
     */
    private String vaptreeclassname;//查询树对应的树结构java类名
    private String vaptreeinitmethod;//查询树的初始化方法
    private String vaptreepara;//查询树构建时的预置参数
    /**
     * vaptreekey has no meaning attached in this class; it is only stored and returned.
     */
    private String vaptreekey;

    private String iconid;//窗口图标
    private String isPicVap;//是否图片附件VAP

    /**
     * get方法
     *
     * @return String
     *
     */
    public String getVapid() {
        return vapid;
    }

    /**
     * set方法
     *
     * @param vapid String
     *
     */
    public void setVapid(String vapid) {
        this.vapid = vapid;
    }

    /**
     * get方法
     *
     * @return String
     */
    public String getVaplabel() {
        return vaplabel;
    }

    /**
     * set方法
     *
     * @param vaplabel String
     *
     */
    public void setVaplabel(String vaplabel) {
        this.vaplabel = vaplabel;
    }

    /**
     * get方法
     *
     * @return String
     *
     */
    public String getVaptype() {
        return vaptype;
    }

    /**
     * set方法
     *
     * @param vaptype String
     *
     */
    public void setVaptype(String vaptype) {
        this.vaptype = vaptype;
    }

    /**
     * get方法
     *
     * @return String
     */
    public String getVapwintitle() {
        return vapwintitle;
    }

    /**
     * set方法
     *
     * @param vapwintitle String
     *
     */
    public void setVapwintitle(String vapwintitle) {
        this.vapwintitle = vapwintitle;
    }

    /**
     * get方法
     *
     * @return String
     */
    public String getVapurl() {
        return vapurl;
    }

    /**
     * set方法
     *
     * @param vapurl String
     *
     */
    public void setVapurl(String vapurl) {
        this.vapurl = vapurl;
    }

    /**
     * get方法
     *
     * @return String
     *
     */
    public String getVaptreeclassname() {
        return vaptreeclassname;
    }

    /**
     * set方法
     *
     * @param vaptreeclassname String
     *
     */
    public void setVaptreeclassname(String vaptreeclassname) {
        this.vaptreeclassname = vaptreeclassname;
    }

    /**
     * get方法
     *
     * @return String
     */
    public String getVaptreeinitmethod() {
        return vaptreeinitmethod;
    }

    /**
     * set方法
     *
     * @param vaptreeinitmethod String
     */
    public void setVaptreeinitmethod(String vaptreeinitmethod) {
        this.vaptreeinitmethod = vaptreeinitmethod;
    }

    /**
     * get方法
     *
     * @return String
     */
    public String getVaptreepara() {
        return vaptreepara;
    }

    /**
     * set方法
     *
     * @param vaptreepara String
     */
    public void setVaptreepara(String vaptreepara) {
        this.vaptreepara = vaptreepara;
    }

    /**
     * get方法
     *
     * @return String
     */
    public String getVaptreekey() {
        return vaptreekey;
    }

    /**
     * set方法
     *
     * @param vaptreekey String
     */
    public void setVaptreekey(String vaptreekey) {
        this.vaptreekey = vaptreekey;
    }

    /**
     * getIconid
     *
     * @return String
     */
    public String getIconid() {
        return iconid;
    }

    /**
     * 设置对应视图的iconid
     * @param iconid String
     */
    public void setIconid(String iconid) {
        this.iconid = iconid;
    }

    /**
     * isPicVap is kept as a String, not a boolean. This class gives no rule for its values.
     */
    public String getIsPicVap() {
        return isPicVap;
    }

    public void setIsPicVap(String isPicVap) {
        this.isPicVap = isPicVap;
    }

}
