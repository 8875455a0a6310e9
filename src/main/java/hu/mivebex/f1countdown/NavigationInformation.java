/*
 * Holds one drawer row: its title text and icon drawable resource.
 */
package hu.mivebex.f1countdown;

public class NavigationInformation {
    public  String title;
    public int iconId;
}
