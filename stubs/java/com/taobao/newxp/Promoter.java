/* Stand-in for the Taobao (Alimama) exchange ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.newxp;

public class Promoter {
    public String img;
}
