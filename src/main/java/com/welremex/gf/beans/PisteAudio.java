/*
 * Describes one audio guide track: an id, French and English titles, an image path and
 * per-language file and bonus paths. Two tracks are equal when their ids are equal.
 */
package com.welremex.gf.beans;

public class PisteAudio {
    public String id;
    public String fr;
    public String en;

    public String imgPath;

    public String filePathEN = null;
    public String filePathFR = null;
    public String bonusPathEN = null;
    public String bonusPathFR = null;

    /**
     * True only when both language bonus paths are set; a bonus in just one language gives false.
     */
    public boolean bonus() {
        return bonusPathEN != null && bonusPathFR != null;
    }

    public PisteAudio()
    {

    }

    public PisteAudio(String id, String fr, String en)
    {
        this.id = id;
        // Strips every double quote from the titles, so "\"Hall\"" becomes "Hall"; fr and en must
        // not be null.
        this.fr = fr.replace("\"", "");
        this.en = en.replace("\"", "");
    }

    @Override
    public String toString() {
        return "PisteAudio{" +
                "id='" + id + '\'' +
                ", fr='" + fr + '\'' +
                ", en='" + en + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Compares ids only; the argument is cast without a type check, so it must be a PisteAudio
        // with a non-null id.
        PisteAudio pisteAudio = (PisteAudio) o;
        if (pisteAudio.id.equals(this.id))
            return true;

        return false;
    }
}
