// Stand-in for the Kakao SDK v2 (user): com.kakao.sdk.user.model.User (the fields the app reads).
package com.kakao.sdk.user.model;

public class User {
    private final Long mId;
    private final Boolean bHasSignedUp;

    public User(Long id, Boolean hasSignedUp) {
        mId = id;
        bHasSignedUp = hasSignedUp;
    }

    public Long getId() {
        return mId;
    }

    public Boolean getHasSignedUp() {
        return bHasSignedUp;
    }

    @Override
    public String toString() {
        return "User(id=" + mId + ", hasSignedUp=" + bHasSignedUp + ")";
    }
}
