package com.obrilor.player.core;

/**
 * Receives what LoginClient's native side passes on: the server's commands and its reports.
 */
public interface LoginServerListener {

    void execute_cmd(int cmd, int mid, int dif_time, String param);

    void set_location(int location);

    void notify_task_state(int state);

    void labin_report(int type, int interval, long downflux, int uploadflux, int peer_count);
}
