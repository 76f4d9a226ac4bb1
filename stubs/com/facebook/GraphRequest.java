package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for the Facebook SDK's GraphRequest (a sign-in service). It answers "me/friends"
 * with the other profiles that have used the app on this stand-in (see Profile), at most
 * "limit" of them, as {"data":[{"id":..,"name":..},...]}; other paths get an empty object.
 * Without an access token the request fails: the response holds an error and no JSON.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Callback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.callback = callback;
    }

    public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
        return new GraphRequest(accessToken, graphPath, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters != null ? parameters : new Bundle();
    }

    public void executeAsync() {
        final GraphResponse response = new GraphResponse(answer());
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                callback.onCompleted(response);
            }
        });
    }

    private JSONObject answer() {
        if (accessToken == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        if (!"me/friends".equals(graphPath)) {
            return json;
        }
        Object limit = parameters.get("limit");
        int max = limit != null ? Integer.parseInt(String.valueOf(limit)) : Integer.MAX_VALUE;
        List<Profile> others = Profile.otherUsers();
        JSONArray data = new JSONArray();
        try {
            for (int i = 0; i < others.size() && i < max; i++) {
                data.put(new JSONObject().put("id", others.get(i).getId()).put("name", others.get(i).getName()));
            }
            json.put("data", data);
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
        return json;
    }
}
