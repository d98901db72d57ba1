package us.renmeto.model;

/**
 * Object to hold a row information
 */
public final class AppInfo {

    //path information
    private String path;

    // summary
    private String summary;

    // description of the app
    private String description;

    // count
    private int count;

    // rating of the app
    private double rating;

    // whether the app is available
    private boolean available;

    // category of the app
    private String category;

    // package name for the app
    private String packageName;

    // title of the app
    private String title;

    // whether the app is new
    private boolean isNew;

    // whether the app is favorite
    private boolean favorite;

    // size of the app
    private long size;

    // name of the app
    private String name;

    // whether is hidden or not
    private boolean hidden;


    /**
     * Copies the listed fields one by one. They are primitives or immutable Strings, so later
     * edits to either object never reach the other.
     */
    public AppInfo(AppInfo copy) {
        this.name = copy.name;
        this.description = copy.description;
        this.path = copy.path;
        this.title = copy.title;
        this.size = copy.size;
        this.summary = copy.summary;
        this.count = copy.count;
        this.packageName = copy.packageName;
        this.category = copy.category;
        this.rating = copy.rating;
        this.available = copy.available;
        this.hidden = copy.hidden;
        this.isNew = copy.isNew;
        this.favorite = copy.favorite;

    }

    /**
     * Every field keeps its Java default until a setter runs: null strings, zero numbers and false
     * flags.
     */
    public AppInfo() {
    }

    /**
     * Return name of the row
     *
     * @return {@link String}  instance
     */
    public final String getName() {
        // Returns null if setName was never called.
        return name;
    }

    /**
     * Neither this nor any other setter validates its input; null and empty values are stored as
     * given.
     */
    public final void setName(String name) {
        this.name = name;
    }

    /**
     * get title of the row
     *
     * @return String title
     */
    public final String getTitle() {
        return title;
    }

    /**
     * set the title
     *
     * @param title {@link String} instance title
     */
    public final void setTitle(String title) {
        this.title = title;
    }

    /**
     * Get package name
     *
     * @return {@link String} package name instance
     */
    public final String getPackageName() {
        return packageName;
    }

    /**
     * set package name
     *
     * @param packageName {@link String} package name instance
     */
    public final void setPackageName(String packageName) {
        this.packageName = packageName;
    }


    /**
     * @return count of the application
     */
    public final int getCount() {
        return count;
    }

    /**
     * Set the count for the app
     *
     * @param count count of the app
     */
    public final void setCount(int count) {
        // The count has no range check, so zero and negative values are kept.
        this.count = count;
    }

    /**
     * Set description
     *
     * @param description {@link String} instance
     */
    public final void setDescription(String description) {
        this.description = description;
    }

    /**
     * Return path
     *
     * @return {@link String} instance path
     */
    public final String getPath() {
        return path;
    }

    /**
     * Set the path
     *
     * @param path path of the app
     */
    public final void setPath(String path) {
        this.path = path;
    }

    /**
     * app category
     *
     * @return {@link String} category
     */
    public final String getCategory() {
        return category;
    }

    /**
     * Set the app category
     *
     * @param category {@link String} instance
     */

    public final void setCategory(String category) {
        this.category = category;
    }

    /**
     * return the rating of the app
     *
     * @return rating of the app
     */
    public final double getRating() {
        return rating;
    }

    /**
     * set rating for the app
     *
     * @param rating rating of the app
     */
    public final void setRating(double rating) {
        // The rating is stored as given, with no bounds or rounding.
        this.rating = rating;
    }

    /**
     * get the summary
     *
     * @return instance of summary {@link String}
     */
    public final String getSummary() {
        return summary;
    }

    /**
     * set summary of the app
     *
     * @param summary {@link String} summary
     */
    public final void setSummary(String summary) {
        this.summary = summary;
    }

    /**
     * @param size size of the app
     */

    public final void setSize(long size) {
        // A long, so sizes above 2 GiB fit without overflow.
        this.size = size;
    }

    /**
     * Get size of the app
     *
     * @return size of the app
     */
    public final long getSize() {
        return size;
    }

    /**
     * Whether the app is installed (available)
     */
    public final boolean isInstalled() {
        return available;
    }

    public final void setInstalled(boolean installed) {
        this.available = installed;
    }

    /**
     * Check whether the app is a favorite
     *
     * @return true if the app is favorite
     */
    public final boolean isFavorite() {
        return favorite;
    }

    /**
     * Set whether the app is favorite
     *
     * @param favorite true if favorite
     */
    public final void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    /**
     * check whether the app is hidden or not
     *
     * @return true if hidden
     */
    public final boolean isHidden() {
        return hidden;
    }

    /**
     * Set whether the app is hidden or not
     *
     * @param hidden true if hidden
     */
    public final void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * Marks the app as no longer new
     */
    public final void markSeen() {
        // Nothing here sets isNew back to true; only the copy constructor carries the flag over
        // from another object.
        this.isNew = false;
    }
}
