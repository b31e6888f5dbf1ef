package com.torvoto.handcricket2015;

import com.badlogic.gdx.utils.Json;
import com.badlogic.gdx.utils.JsonWriter;

/**
 * The statistics document of one player, kept in the cloud and, encoded, in the preferences.
 * Online (1v1) totals: o matches, p won, q lost, r tied, s hat-tricks, t wickets, u balls bowled,
 * v runs, w sixes, x fours, y thirties, z fifties, A best score, B rank, C points, D average,
 * E best over. Bot totals: F matches, G won, H lost, I drawn, J hat-tricks, K wickets, L balls
 * bowled, M runs, N sixes, O fours, P thirties, Q fifties, R best score, S rank, T points,
 * U average, V best over, X win streak.
 */
public final class PlayerStats {

    /** Id of the signed-in user's stats document in the cloud */
    public static String currentDocId;

    /** Name of the signed-in user; the profile picture is stored under it */
    public static String currentUserName;

    /** Email of the signed-in user */
    public static String currentEmail;

    /** Name of the opponent of the current online match */
    public static String opponentName;

    /** Points won for the events of a match */
    public static final int wicketPoints = 2, hatTrickPoints = 10, sixPoints = 2, fourPoints = 1,
            thirtyPoints = 3, fiftyPoints = 5, winPoints = 10, lossPoints = 1, drawPoints = 5;

    public String userName;

    public String email;

    /** Raised by whoever saves new stats, so the newer of two copies can be told */
    public int version;

    public int o, p, q, r, s, t, u, v, w, x, y, z, A, B, C, E;

    public int F, G, H, I, J, K, L, M, N, O, P, Q, R, S, T, V, X;

    public float D, U;

    public int combinedLevel;

    /** Sets the current user and email from a stats document */
    public static PlayerStats loadFromJson(String json) {
        PlayerStats stats = new Json(JsonWriter.OutputType.json).fromJson(PlayerStats.class, json);
        currentUserName = stats.userName;
        currentEmail = stats.email;
        return stats;
    }
}
