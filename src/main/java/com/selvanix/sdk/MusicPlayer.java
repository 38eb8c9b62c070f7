package com.selvanix.sdk;

/**
 * XiamiSDK.createMusicPlayer 返回的播放器；SDK 里没有调用它的成员。
 */
public class MusicPlayer {
}
