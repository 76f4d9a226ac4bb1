package gartarix.olmelli.matchchain;

/**
 * A Facebook friend from the "me/friends" answer, read by Gson: only id and name come back.
 */
public class TaggableFriends {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPicture() {
        return "https://graph.facebook.com/" + id + "/picture?type=large";
    }
}
