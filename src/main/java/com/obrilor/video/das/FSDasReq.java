/*
 * Lists every request the content server takes: each constant gives the URL path, the Gson class
 * that FSDas fills from the answer, and the default for whether a kept answer is delivered first
 * and answers are written to disk. A null class makes FSDas deliver onSuccess with a null entity.
 * The constants are grouped by area, and several areas mix cached and uncached requests.
 */
package com.obrilor.video.das;

import com.obrilor.video.entity.FSAdEntity;
import com.obrilor.video.entity.FSChannelsEntity;
import com.obrilor.video.entity.FSHomePageEntity;
import com.obrilor.video.entity.FSHotAppEntity;
import com.obrilor.video.entity.FSLiveEpgDateEntity;
import com.obrilor.video.entity.FSLiveEpgEntity;
import com.obrilor.video.entity.FSLiveListEntity;
import com.obrilor.video.entity.FSLivePlayEntity;
import com.obrilor.video.entity.FSMediaAlbumEntity;
import com.obrilor.video.entity.FSMediaCommentEntity;
import com.obrilor.video.entity.FSMediaEntity;
import com.obrilor.video.entity.FSMediaEpisodeEntity;
import com.obrilor.video.entity.FSMediaFiltersEntity;
import com.obrilor.video.entity.FSMediaRecommendEntity;
import com.obrilor.video.entity.FSMediaRelateEntity;
import com.obrilor.video.entity.FSMediaRetrievalEntity;
import com.obrilor.video.entity.FSMediaTopEntity;
import com.obrilor.video.entity.FSMediaTopicEntity;
import com.obrilor.video.entity.FSMediaTopicsEntity;
import com.obrilor.video.entity.FSMediaVideoEntity;
import com.obrilor.video.entity.FSPersonalEntity;
import com.obrilor.video.entity.FSPlayEntity;
import com.obrilor.video.entity.FSSearchHintWordEntity;
import com.obrilor.video.entity.FSSearchHotWordEntity;
import com.obrilor.video.entity.FSSearchMediaEntity;
import com.obrilor.video.entity.FSSearchVideoEntity;
import com.obrilor.video.entity.FSStevejobsEntity;
import com.obrilor.video.entity.FSSubTitlesEntity;
import com.obrilor.video.entity.FSUpdateObrilorAppEntity;
import com.obrilor.video.entity.FSUserLoginEntity;
import com.obrilor.video.entity.FSUserLoginPlatformEntity;
import com.obrilor.video.entity.FSVideoAlbumEntity;
import com.obrilor.video.entity.FSVideoEntity;
import com.obrilor.video.entity.FSVideoFiltersEntity;
import com.obrilor.video.entity.FSVideoRecommendEntity;
import com.obrilor.video.entity.FSVideoRelateEntity;
import com.obrilor.video.entity.FSVideoRetrievalEntity;
import com.obrilor.video.entity.FSVideoSubChannelEntity;
import com.obrilor.video.entity.FSVideoTopEntity;
import com.obrilor.video.entity.FSVideoTopicEntity;
import com.obrilor.video.entity.FSVideoTopicsEntity;

/**
 * The content server's requests: the path of each, the entity its answer fills, and whether
 * an earlier answer may stand in for it.
 */
public enum FSDasReq {
    // home, channels, app
    PO_HOME_V7("/po/home/v7", FSHomePageEntity.class, true),
    /**
     * Requests marked true have their answers kept on disk, and a kept answer under 30 minutes old
     * is delivered without asking the server.
     */
    PO_CHANNEL_V7("/po/channel/v7", FSChannelsEntity.class, true),
    PO_PERSONAL("/po/personal", FSPersonalEntity.class, true),
    /**
     * false: each call goes to the server, and onSuccess comes once, with type SERVER.
     */
    PO_STEVEJOBS("/po/stevejobs", FSStevejobsEntity.class, false),
    HOMEPAGE_HOT_APP("/po/hotapp", FSHotAppEntity.class, true),
    UD_UPDATE1("/ud/update", FSUpdateObrilorAppEntity.class, false),
    // media
    PM_MEDIA("/pm/media", FSMediaEntity.class, false),
    /**
     * The episode list is always fetched anew, although the album and recommend lists below are
     * cached.
     */
    PM_MEDIA_EPISODE("/pm/media/episode", FSMediaEpisodeEntity.class, false),
    PV_MEDIA_VIDEO("/pv/media/video", FSMediaVideoEntity.class, false),
    PM_MEDIA_RELATE("/pm/media/relate", FSMediaRelateEntity.class, false),
    PU_MEDIA_COMMENT("/pu/media/comment", FSMediaCommentEntity.class, false),
    PM_MEDIA_ALBUM("/pm/media/album", FSMediaAlbumEntity.class, true),
    PM_MEDIA_RECOMMEND("/pm/media/recommend", FSMediaRecommendEntity.class, true),
    PM_MEDIA_TOP("/pm/media/top", FSMediaTopEntity.class, true),
    PM_MEDIA_TOPICS("/pm/media/topics", FSMediaTopicsEntity.class, true),
    /**
     * A single topic is fetched each time, while the topic list above is cached.
     */
    PM_MEDIA_TOPIC("/pm/media/topic", FSMediaTopicEntity.class, false),
    PM_MEDIA_FILTERS("/pm/media/filters", FSMediaFiltersEntity.class, true),
    PM_MEDIA_RETRIEVAL("/pm/media/retrieval", FSMediaRetrievalEntity.class, true),
    // video
    PV_VIDEO("/pv/video", FSVideoEntity.class, false),
    PV_VIDEO_RELATE("/pv/video/relate", FSVideoRelateEntity.class, false),
    PV_VIDEO_ALBUM("/pv/video/album", FSVideoAlbumEntity.class, true),
    PV_VIDEO_RECOMMEND("/pv/video/recommend", FSVideoRecommendEntity.class, true),
    PV_VIDEO_TOP("/pv/video/top", FSVideoTopEntity.class, true),
    PV_VIDEO_TOPICS("/pv/video/topics", FSVideoTopicsEntity.class, true),
    PV_VIDEO_TOPIC("/pv/video/topic", FSVideoTopicEntity.class, false),
    /**
     * Subtitles are cached per URL, so each distinct set of query params keeps its own answer.
     */
    PV_VIDEO_SUB_TITLE("/pv/video/subtitle", FSSubTitlesEntity.class, true),
    PV_VIDEO_SUB_CHANNEL("/pv/video/subchannel", FSVideoSubChannelEntity.class, true),
    PV_VIDEO_FILTERS("/pv/video/filters", FSVideoFiltersEntity.class, true),
    PV_VIDEO_RETRIEVAL("/pv/video/retrieval", FSVideoRetrievalEntity.class, true),
    // play info: media (id, eid = episode id) and video (id)
    PP_MEDIA_PLAY("/pp/media", FSPlayEntity.class, false),
    /**
     * Both play requests fill FSPlayEntity, so a handler serving both has to tell them apart by
     * SResp.getUrl.
     */
    PP_VIDEO_PLAY("/pp/video", FSPlayEntity.class, false),
    // search
    PS_SEARCH_HOTWORD("/ps/hotword", FSSearchHotWordEntity.class, false),
    PS_SEARCH_HINTWORD("/ps/hintword", FSSearchHintWordEntity.class, false),
    /**
     * Search answers are never kept, so every query reaches the server and fails when there is no
     * network.
     */
    PS_SEARCH_MEDIA("/ps/media", FSSearchMediaEntity.class, false),
    PS_SEARCH_VIDEO("/ps/video", FSSearchVideoEntity.class, false),
    // live
    PL_LIVE_PlAY("/pl/play", FSLivePlayEntity.class, false),
    PL_LIVE_EPG_DATE("/pl/epg/date", FSLiveEpgDateEntity.class, false),
    PL_LIVE_EPG("/pl/epg", FSLiveEpgEntity.class, false),
    /**
     * The channel list is cached while its play and EPG requests are not, so the list can show
     * offline while playing cannot.
     */
    PL_LIVE_LIST("/pl/list", FSLiveListEntity.class, true),
    // user; the answers of the last five carry nothing that the app reads
    PU_USER_PLATFORM("/pu/platform", FSUserLoginPlatformEntity.class, false),
    /**
     * Login answers are never written to disk.
     */
    PU_USER_LOGIN("/pu/login", FSUserLoginEntity.class, false),
    /**
     * With no entity class, FSDas skips Gson entirely, and the handler's entity is null.
     */
    PU_FEEDBACK("/pu/feedback", null, false),
    PU_COMMENT_MEDIA("/pu/comment", null, false),
    PU_LIKE_MEDIA("/pu/like/media", null, false),
    PU_LIKE_VIDEO("/pu/like/video", null, false),
    AD_DELIVER("/ad/deliver", FSAdEntity.class, false),
    /**
     * Reports likewise deliver a null entity.
     */
    RP_REPORT("/rp/report", null, false);

    private final String path;
    private final Class<?> entityClass;
    /**
     * Also decides whether FSDas writes a server answer to disk, whatever the caller passed.
     */
    private final boolean cached;

    FSDasReq(String path, Class<?> entityClass, boolean cached) {
        this.path = path;
        this.entityClass = entityClass;
        this.cached = cached;
    }

    public String getPath() {
        return path;
    }

    /** null where the app reads nothing of the answer */
    public Class<?> getEntityClass() {
        return entityClass;
    }

    /** whether an earlier answer is shown first, unless the caller asks otherwise */
    public boolean isCached() {
        return cached;
    }
}
