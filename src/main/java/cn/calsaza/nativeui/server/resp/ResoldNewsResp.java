/*
 * A news row; only its title can be read.
 */
package cn.calsaza.nativeui.server.resp;

public class ResoldNewsResp {

    private int id;
    private String title;
    private String url;

    public String getTitle() {
        return title;
    }
}
