/* Stand-in for the Taobao (Alimama) exchange ad SDK: only the members the app calls; it has no ad to give. */
package com.taobao.newxp.net;

import com.taobao.newxp.ModuleType;

public class MMEntity {
    public String sid;
    public String psid;
    public String appkey;
    public String slotId;
    public ModuleType module = ModuleType.LARGEIMAGE;
    public int layoutType;
    public String landing_size;
    public String tag;
    public int cache;
}
