/*
 * A page of ResoldStoreResp rows, with its paging numbers in pageInfo.
 */
package cn.calsaza.nativeui.server.resp;

import java.util.List;

public class PageRecommendResoldStoreResp {

    private PageInfo pageInfo;
    private List<ResoldStoreResp> list;

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public List<ResoldStoreResp> getList() {
        return list;
    }
}
