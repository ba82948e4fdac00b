package com.elvaria.android.event.view.state;

/**
 * The state of an event as shown by the scoreboard views. The int values match the
 * scoreboardState and possessionState attributes; fromValue maps any unknown value to Pregame.
 */
public enum EventState {
    Pregame(0), InProgress(1), Final(2), FinalWinner(3), FinalLoser(4);

    public int value;

    private EventState(int value) {
        this.value = value;
    }

    public static EventState fromValue(int value) {
        for (EventState state : EventState.values()) {
            if (state.value == value) {
                return state;
            }
        }
        return Pregame;
    }
}
