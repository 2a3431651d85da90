/*
 * A plain holder of one user row: StatsRecorder builds it from a cursor and writes its fields back
 * by column name, and the game reads the level and the two word limits from it. Only the finish
 * count, coins and the two word limits can change after construction; everything else is fixed
 * once built.
 */
package com.dalvomex.word.search;

/**
 * The user record: one field per table_user column, in the order of the constructor. StatsRecorder
 * stores and loads it.
 */
public class SearchSettings {

    final int id;
    final String name;
    final String desc;
    final int level;
    int finish;
    int coins;
    int maxLength;
    int maxNumber;
    final boolean word6;
    final boolean word7;
    final boolean word8;
    final boolean word9;
    final boolean classa;
    final boolean classb;
    final boolean classc;
    final boolean classd;
    final boolean classe;
    final int libraryVersion;
    final boolean welcomeOffer;
    final long timestamp;

    /**
     * Takes every value as given with no range checks, so a negative level or coin count is kept
     * as it is.
     */
    public SearchSettings(int id, String name, String desc, int level, int finish, int coins,
            int maxLength, int maxNumber, boolean word6, boolean word7, boolean word8,
            boolean word9, boolean classa, boolean classb, boolean classc, boolean classd,
            boolean classe, int libraryVersion, boolean welcomeOffer, long timestamp) {
        this.id = id;
        this.name = name;
        this.desc = desc;
        this.level = level;
        this.finish = finish;
        this.coins = coins;
        this.maxLength = maxLength;
        this.maxNumber = maxNumber;
        this.word6 = word6;
        this.word7 = word7;
        this.word8 = word8;
        this.word9 = word9;
        this.classa = classa;
        this.classb = classb;
        this.classc = classc;
        this.classd = classd;
        this.classe = classe;
        this.libraryVersion = libraryVersion;
        this.welcomeOffer = welcomeOffer;
        this.timestamp = timestamp;
    }

    public int getId() {
        return id;
    }

    public int getLibraryVersion() {
        return libraryVersion;
    }

    /**
     * Library words up to this length are played.
     */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public int getMaxWordLength() {
        return maxLength;
    }

    /**
     * Library words whose l_number is at most this are played.
     */
    public void setMaxNumber(int maxNumber) {
        this.maxNumber = maxNumber;
    }

    public int getMaxWordNumber() {
        return maxNumber;
    }

    /**
     * The user's level, which is the page that a new game starts.
     */
    public int getNewGamePage() {
        // level is final, so this stays the loaded value until a new record is read from the
        // database.
        return level;
    }

    public void addFinishCount(int count) {
        // Adds count as given: a negative count lowers the total, and int addition wraps past
        // Integer.MAX_VALUE.
        finish += count;
    }

    public void addCoins(int count) {
        // Same rule as addFinishCount, for example 5 coins plus 1 gives 6, and then plus -2 gives
        // 4.
        coins += count;
    }

    public int getFinishCount() {
        return finish;
    }

    public int getCoins() {
        return coins;
    }
}
