/** Plays shoot-out kicks and cup matches as a player does, for PenaltyTest and CupTest. */
public abstract class CupHarness extends GameHarness {
    /** Takes the current kick (own: hold and release 5; theirs: dive to 3); true if it was a goal. */
    boolean kick() throws Exception {
        // The shot countdown is cut only if it is still above 2, so a kick already nearly due is
        // left to run out by itself.
        if (flag("isAwayTeam")) {
            press(KEY3);
            if (num("countdown") > 2) set("countdown", (byte) 1); // they shoot now, not 30 frames on
        } else {
            hold(KEY5, 60);
        }
        // Any kickState of 2 or more is a result, and only 2 counts as a goal, so a save or a miss
        // returns false.
        waitFor("the kick's result", () -> num("kickState") >= 2);
        return num("kickState") == 2;
    }

    /** Ends the 2 s the result stays up and waits for the next kick or the final box. */
    void nextKick() throws Exception {
        // The first count changes once per kick. At 10 the kicks are over, so the wait also needs
        // kickState 4, the final box, before it returns.
        final int kick = at("scoreCounts", 0);
        set("lastMillis", 0L);
        waitFor("the next kick", () -> at("scoreCounts", 0) != kick && (at("scoreCounts", 0) != 10 || num("kickState") == 4));
    }

    /** Two frames on: paint and key events take turns, so a key the game was handling is done. */
    void settle() throws Exception {
        // Read before waiting, so the two frames are counted from this moment rather than from the
        // last key.
        final long frame = ((Long) get("tick")).longValue();
        waitFor("two frames", () -> ((Long) get("tick")).longValue() >= frame + 2);
    }

    /** A saved record with the cup unlocked (progress 3) and tips off, as a player would have it. */
    void launchUnlocked() throws Exception {
        launch();
        set("mode", (byte) 3);
        set("stopMode", (byte) 1);
        // Restart saves mode and stopMode on EXIT and reads them back, the way a player's stored
        // record would.
        restart();
    }

    /** From the VS screen: kick off, run the clock out at home:away, and take the result pages. */
    void playMatch(int home, int away) throws Exception {
        kickOff();
        runClockOut("matchLength", home, away);
        waitFor("the results", () -> num("screenState") == 3 && num("phase") == 7);
        set("goalsOffsetA", (byte) home);
        set("awayScore", (byte) away);
        // The score is written again once the results show, so the result pages record home:away
        // even if play changed it before the clock stopped.
        pressUntil(KEY8, "the cup menus", () -> num("screenState") != 3);
    }

    /** From the VS screen or the Extra Time banner: our kick-off, until play runs. */
    void kickOff() throws Exception {
        pressUntil(KEY4, "our kick-off", () -> num("screenState") == 3 && num("phase") == 4);
        pressUntil(KEY5, "play", () -> num("screenState") == 2);
    }

    /** Sets the score and the clock to the end of the period (end: matchLength or offsetX). */
    void runClockOut(String end, int home, int away) throws Exception {
        set("goalsOffsetA", (byte) home);
        set("awayScore", (byte) away);
        set("elapsed", num(end));
    }
}
