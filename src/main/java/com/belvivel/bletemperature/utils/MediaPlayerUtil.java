/*
 * Plays raw audio resources one after another through one shared MediaPlayer, with the ids queued
 * in a static list. init must run before the add methods, which append ids and start playback only
 * when the player is idle. The completion listener then takes the next id from the head of the
 * queue until the queue is empty.
 */
package com.belvivel.bletemperature.utils;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;

import java.util.ArrayList;

/**
 * 媒体播放工具(音频播放工具)
 */
public class MediaPlayerUtil {
    private static MediaPlayer player;
    private static ArrayList<Integer> resources; //音频的资源id,可以添加多个
    private static int lastMedia;
    private static Context context;
    private static MyOnCompletionListener myOnCompletionListener;

    public static void init(Context c){
        // Later init calls return early, so they keep the first context and player.
        if (player != null)return;
        context = c;
        player = new MediaPlayer();
        resources = new ArrayList<>();
        myOnCompletionListener = new MyOnCompletionListener();
        player.setOnCompletionListener(myOnCompletionListener);
    }

    public static void release() {
        if (player == null) return;
        player.setOnCompletionListener(null);
        if (player.isPlaying()) {
            player.stop();
        }
        player.release();
        player = null;
        myOnCompletionListener = null;
        resources.clear();
        resources = null;
    }

    public static void addresource(int res) { //单个：音频的资源id
        // Ignores an id that is already queued or still playing, so adding id 5 twice while 5
        // plays changes nothing.
        if ((player.isPlaying() && lastMedia == res) || resources.contains(res)) return;
        resources.add(res);
        readyPlayer();
    }

    public static void addresources(ArrayList<Integer> res) { //多个的音频资源id
        // Unlike addresource, this does not check for duplicates.
        resources.addAll(res);
        readyPlayer();
    }

    private static void readyPlayer() { //有音乐播放完则会播放下一个
        if (player.isPlaying()) return;
        // 播放第一个
        playAndSetData();
    }

    /**
     * 监听player播放完成
     */
    static class MyOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
            playAndSetData();
        }
    }

    private static void playAndSetData() {
        try {
            if (resources.size() == 0) {
                // Resetting lastMedia stops the duplicate check in addresource from matching a
                // sound that has finished.
                lastMedia = 0;
                return;
            }
            player.reset();// 重设
            player.setDataSource(
                    context,
                    Uri
                            .parse("android.resource://" + context.getPackageName()
                                    + "/" + resources.get(0))); // 设置数据源
            lastMedia = resources.get(0);//记录上一个播放的音频
            // If setDataSource throws, this line is never reached, so the head id stays queued and
            // is tried again on the next add.
            resources.remove(0);// 删除表头
            player.prepare();// 准备
            player.start(); // 播放
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
