/*
 * Carries the display values for one race row, filled by RaceScheduleList.
 */
package hu.mivebex.f1countdown;

public class RaceListInformation {
    public int raceIcon, rowColor;
    public String raceName, raceDate, locationName, circuitName, raceCounter;

}
