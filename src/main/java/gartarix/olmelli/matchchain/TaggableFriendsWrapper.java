package gartarix.olmelli.matchchain;

import java.util.ArrayList;

/**
 * The "me/friends" answer, {"data":[...]}, as Gson reads it. An answer without "data" gives an
 * empty list.
 */
public class TaggableFriendsWrapper {
    private ArrayList<TaggableFriends> data = new ArrayList<>();

    public ArrayList<TaggableFriends> getData() {
        return data;
    }
}
