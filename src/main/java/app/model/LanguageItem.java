/*
 * Pairs a language code with the name shown for it.
 */
package app.model;

public class LanguageItem {
    public String code;
    public String name;

    public LanguageItem(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
