package com.renvorio.pacs.listtext.cycling;

public interface ILoadCommand {

    /**
     * Steps run in declared order from Initiated to Done. Error and Canceled end the command
     * early.
     */
    enum LoadState {
        Initiated, PreGrouped, ResolveRefs, ReGrouped, Expanded, Preloaded, PriorsLoaded, Done, Error, Canceled;
    }

    /**
     * Called once when the command ends, either by cancelling or after the last step.
     */
    void cleanup(); // called when canceled or performed all steps

    /**
     * @return true if moved on to next step, false if already performed all
     *         steps (in EIR this should move the study into the cycle list)
     */
    boolean performNextStep();

    void performAllSteps();

    /**
     * Runs steps until the command reaches the given state.
     */
    void performTillState(LoadState state);

    void addToImageArea();

    void display();

    boolean hasMultiplePatients();

    boolean hasUnreportedStudies();

    boolean hasError();

    Object getLastError();

    String getID();

    int getPrefetchState();

    boolean shouldBePrefetched();

    void cancel();
}
