/*
 * Holds one process-wide id, empty until set; get returns the last value set.
 */
package jp.co.quavonex.util;

/**
 * プレイヤーのビューアーID。ゲームが設定し、購入のdeveloper payloadとして渡される。
 */
public class ViewerId {
    private static String viewerId = "";

    public static void set(String id) {
        viewerId = id;
    }

    public static String get() {
        return viewerId;
    }
}
