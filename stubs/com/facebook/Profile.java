package com.facebook;

import android.net.Uri;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Facebook SDK's Profile (a sign-in service): the current user's profile.
 * Every profile that has been the current one is remembered for this process as a user of the
 * app, so GraphRequest can list the others as "me/friends".
 */
public class Profile {

    private static Profile current;
    private static final Map<String, Profile> users = new LinkedHashMap<>();

    private final String id;
    private final String firstName;
    private final String middleName;
    private final String lastName;
    private final String name;
    private final Uri linkUri;

    public Profile(String id, String firstName, String middleName, String lastName, String name, Uri linkUri) {
        this.id = id;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.name = name;
        this.linkUri = linkUri;
    }

    public static Profile getCurrentProfile() {
        return current;
    }

    public static void setCurrentProfile(Profile profile) {
        current = profile;
        if (profile != null) {
            synchronized (users) {
                users.put(profile.id, profile);
            }
        }
    }

    /** The remembered users of the app other than the current profile. */
    static List<Profile> otherUsers() {
        List<Profile> others = new ArrayList<>();
        synchronized (users) {
            for (Profile p : users.values()) {
                if (current == null || !p.id.equals(current.id)) {
                    others.add(p);
                }
            }
        }
        return others;
    }

    public String getId() {
        return id;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getName() {
        if (name != null) {
            return name;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : new String[]{firstName, middleName, lastName}) {
            if (part != null && !part.isEmpty()) {
                sb.append(sb.length() > 0 ? " " : "").append(part);
            }
        }
        return sb.toString();
    }
}
