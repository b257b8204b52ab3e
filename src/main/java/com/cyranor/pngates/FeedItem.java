/*
 * Plain holder for one home-list row, with every value kept as a string: topic id, title, views,
 * the RP value and the forum id. HomeRecyclerAdapter reads these to fill a row and passes the id
 * and title on when the row is tapped.
 */
package com.cyranor.pngates;

public class FeedItem {
    private String homeID;
    private String homeTitle;
    private String homeViews;
    private String homeRP;

    private String homeFID;

    public String getHomeID() {
        return homeID;
    }

    public void setHomeID(String homeID) {
        this.homeID = homeID;
    }

    public String getHomeTitle() {
        return homeTitle;
    }

    public void setHomeTitle(String homeTitle) {
        this.homeTitle = homeTitle;
    }

    public String getHomeViews() {
        return homeViews;
    }

    public void setHomeViews(String homeViews) {
        this.homeViews = homeViews;
    }

    public String getHomeRP() {
        return homeRP;
    }

    public void setHomeRP(String homeRP) {
        this.homeRP = homeRP;
    }

    public String getHomeFID(){
        return homeFID;
    }
    public void setHomeFID(String homeFID){
        this.homeFID = homeFID;
    }
}
