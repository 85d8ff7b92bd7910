/*
 * One page of listings as Gson reads it: pageInfo holds the paging numbers and list holds the Info
 * rows.
 */
package cn.calsaza.nativeui.server.resp;

import java.util.List;

/**
 * One page of recommended second-hand listings, nearest first.
 */
public class PageRecommendResoldInfoResp {

    private PageInfo pageInfo;
    private List<Info> list;

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public List<Info> getList() {
        return list;
    }

    /**
     * Each row also holds id, litpic and distance, but only title, price and url have getters.
     */
    public static class Info {

        private int id;
        private String title;
        private String price;
        private String litpic;
        private String url;
        private double distance;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }

        public String getUrl() {
            return url;
        }
    }
}
