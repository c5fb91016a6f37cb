/*
 * Collects the events recorded under one transaction. Single slots hold the transaction and at
 * most one glucose, weight and pedometer event; lists hold insulin, calorie, carbs and combo carbs
 * events. bindMeasurementEventsWithTransactionEvent copies a transaction's id into the trid of
 * every held event. bindCombos copies each combo event's id into the ccid of the carbs event
 * paired with it. Both methods read getId at call time, so the ids must already be assigned when
 * they are called.
 */
package com.cynevia.darioandroid.database.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DarioTransactionEventEntity {

    private DarioEventTransaction mTransactionEvent;
    private DarioEventGlucoseMeasurement mGlucoseMeasurementEvent;
    /**
     * The lists start null and are created on first add, so their getters return null until
     * something has been added.
     */
    private List<DarioEventInsulinIntake> mInsulinIntakeEventList;
    private List<DarioEventCaloriesBurnt> mCaloriesBurntEvents;
    private List<DarioEventCarbsConsumption> mCarbsConsumptionEventArray;
    private List<DarioEventComboCarbsConsumption> mComboCarbsConsumptionEventArray;
    /**
     * Pairs each carbs event with its combo event for bindCombos; lookups use the carbs event's
     * equals and hashCode.
     */
    private Map<DarioEventCarbsConsumption, DarioEventComboCarbsConsumption> mComboBinder;
    private DarioEventWeightMeasurement weightMeasurementEvent;
    private DarioEventPedoMeasurement pedoMeasurementEvent;

    /* setters */

    public void addTransactionEvent(DarioEventTransaction transactionEvent) {
        // The single-event slots keep only the most recent event passed in; an earlier one is
        // replaced.
        mTransactionEvent = transactionEvent;
    }

    public DarioEventTransaction getTransactionEvent() {
        return mTransactionEvent;
    }

    public void addGlucoseMeasurementEvent(DarioEventGlucoseMeasurement glucoseMeasurementEvent) {
        mGlucoseMeasurementEvent = glucoseMeasurementEvent;
    }

    public void addInsulinIntakeEvent(DarioEventInsulinIntake insulinIntakeEvent) {
        // Null insulin events are dropped, and the list is only created when a real event arrives.
        if (insulinIntakeEvent != null) {
            if (mInsulinIntakeEventList == null) {
                mInsulinIntakeEventList = new ArrayList<>(2);
            }
            mInsulinIntakeEventList.add(insulinIntakeEvent);
        }

    }

    public void addCaloriesBurntEvent(DarioEventCaloriesBurnt caloriesBurntEvent) {
        if (mCaloriesBurntEvents == null) {
            mCaloriesBurntEvents = new ArrayList<>();
        }
        // Unlike the insulin path, this adds the argument to the list even when it is null.
        mCaloriesBurntEvents.add(caloriesBurntEvent);
    }

    public void addWeightMeasurementEvent(DarioEventWeightMeasurement weightMeasurementEvent) {
        this.weightMeasurementEvent = weightMeasurementEvent;
    }
    public void addPedoMeasurementEvent(DarioEventPedoMeasurement pedoMeasurementEvent) {
        this.pedoMeasurementEvent = pedoMeasurementEvent;
    }
    public void addCarbsConsumptionEvent(DarioEventCarbsConsumption carbsConsumptionEvent,
                                         DarioEventComboCarbsConsumption comboCarbsConConsumptionEvent) {
        // The carbs event goes into the list first. The pairing is recorded even when the combo
        // event is null; bindCombos then leaves that carbs event's ccid untouched.
        addCarbsConsumptionEvent(carbsConsumptionEvent);
        if (mComboBinder == null) {
            mComboBinder = new HashMap<>();
        }
        mComboBinder.put(carbsConsumptionEvent, comboCarbsConConsumptionEvent);
    }
    public void addCarbsConsumptionEvent(DarioEventCarbsConsumption newEvent) {
        // The list is created even when newEvent is null, so after such a call
        // getCarbsConsumptionEventsArray returns an empty array instead of null.
        if (mCarbsConsumptionEventArray == null) {
            mCarbsConsumptionEventArray = new ArrayList<>();
        }
        if(newEvent != null) {
            mCarbsConsumptionEventArray.add(newEvent);
        }
    }
    public void addComboCarbsConsumptionEvent(DarioEventComboCarbsConsumption newEvent) {
        if (mComboCarbsConsumptionEventArray == null) {
            mComboCarbsConsumptionEventArray = new ArrayList<>();
        }
        if(newEvent != null) {
            mComboCarbsConsumptionEventArray.add(newEvent);
        }
    }

    /* getters */

    public DarioEventGlucoseMeasurement getGlucoseMeasurementEvent() {
        return mGlucoseMeasurementEvent;
    }

    public List<DarioEventInsulinIntake> getInsulinIntakeEventList() {
        // Returns the internal list itself, so changes the caller makes affect this entity. The
        // array getters below return copies instead.
        return mInsulinIntakeEventList;
    }

    public DarioEventWeightMeasurement getWeightMeasurementEvent() {
        return weightMeasurementEvent;
    }
    public DarioEventPedoMeasurement getPedoMeasurementEvent() {
        return pedoMeasurementEvent;
    }

    public DarioEventCaloriesBurnt[] getCaloriesBurntEvents() {
        if (mCaloriesBurntEvents != null) {
            // toArray into a new array sized to the list gives the caller a snapshot; for example,
            // two events give a fresh array of length 2.
            return mCaloriesBurntEvents.toArray(new DarioEventCaloriesBurnt[mCaloriesBurntEvents.size()]);
        }
        return null;
    }

    public DarioEventCarbsConsumption[] getCarbsConsumptionEventsArray() {
        if(mCarbsConsumptionEventArray != null) {
            return mCarbsConsumptionEventArray.toArray(new DarioEventCarbsConsumption[mCarbsConsumptionEventArray.size()]);
        }
        return null;
    }

    public DarioEventComboCarbsConsumption[] getComboCarbsConsumptionEventsArray() {
        if(mComboCarbsConsumptionEventArray != null) {
            return mComboCarbsConsumptionEventArray.toArray(new DarioEventComboCarbsConsumption[mComboCarbsConsumptionEventArray.size()]);
        }
        return null;
    }

    /**
     * Uses the transaction passed in, not the stored mTransactionEvent, and a null argument makes
     * the call do nothing. Every held event gets the same trid: a transaction with id 17 sets trid
     * 17 on each slot event and each list entry.
     */
    public void bindMeasurementEventsWithTransactionEvent(DarioEventTransaction transactionEvent) {
        if (transactionEvent != null) {
            if (mGlucoseMeasurementEvent != null) {
                mGlucoseMeasurementEvent.setTrid(transactionEvent.getId());
            }
            if (mInsulinIntakeEventList != null) {
                for (DarioEventInsulinIntake insulinIntakeEvent : mInsulinIntakeEventList) {
                    insulinIntakeEvent.setTrid(transactionEvent.getId());
                }
            }
            if (mCaloriesBurntEvents != null) {
                for (DarioEventCaloriesBurnt caloriesBurntEvent : mCaloriesBurntEvents) {
                    caloriesBurntEvent.setTrid(transactionEvent.getId());
                }
            }
            if(weightMeasurementEvent != null) {
                weightMeasurementEvent.setTrid(transactionEvent.getId());
            }
            if(pedoMeasurementEvent != null) {
                pedoMeasurementEvent.setTrid(transactionEvent.getId());
            }
            if (mCarbsConsumptionEventArray != null) {
                for (DarioEventCarbsConsumption carbsConsumptionEvent : mCarbsConsumptionEventArray) {
                    carbsConsumptionEvent.setTrid(transactionEvent.getId());
                }
            }
            if (mComboCarbsConsumptionEventArray != null) {
                for (DarioEventComboCarbsConsumption comboCCoEvent : mComboCarbsConsumptionEventArray) {
                    comboCCoEvent.setTrid(transactionEvent.getId());
                }
            }
        }
    }

    /**
     * Runs only when both carbs events and pairings exist. A carbs event with no recorded combo,
     * or with a null combo, keeps its current ccid.
     */
    public void bindCombos() {
        if (mCarbsConsumptionEventArray != null && mComboBinder != null) {
            for (DarioEventCarbsConsumption cco : mCarbsConsumptionEventArray) {
                if (mComboBinder.get(cco) != null) {
                    cco.setCcid(mComboBinder.get(cco).getId());
                }
            }
        }
    }
}
