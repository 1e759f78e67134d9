/* Stand-in for the Taobao (Alimama) exchange ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.newxp.view.feed;

public class Feed {
    public void cleanReportFlag() {
    }
}
