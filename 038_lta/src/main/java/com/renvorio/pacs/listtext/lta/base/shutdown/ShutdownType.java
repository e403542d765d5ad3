package com.renvorio.pacs.listtext.lta.base.shutdown;

public enum ShutdownType {

	/**
	 * The first flag enables the confirmation dialog, the second lets a preparer revoke the
	 * shutdown.
	 */
	REGULAR(true, true),

	WITHOUT_CONFIRMATION(false, true),

	/**
	 * Neither asks the user nor can be revoked: preparers are still asked, but their refusal is
	 * ignored.
	 */
	SILENT(false, false),

	/**
	 * Exit the application without user confirmation.
	 * Additionally, error messages on running jobs are silenced.
	 */
	TRIGGERED_FROM_EXTERNAL(false, true);

	private final boolean isUserConfirmationEnabled;
	private final boolean isShutdownRevocable;

	private ShutdownType(boolean isUserConfirmationEnabled, boolean isShutdownRevocable) {
		this.isUserConfirmationEnabled = isUserConfirmationEnabled;
		this.isShutdownRevocable = isShutdownRevocable;
	}

	/**
	 * Specifies if an user confirmation is necessary before shutting down.
	 * In case this type was passed as parameter to {@link ShutdownUtil#exit(IComponentFactory, Component, boolean, ShutdownType)} one of the following items are given:
	 * <ul>
	 * <li>an user request is necessary, or</li>
	 * <li>no user request is necessary.</li>
	 * </ul>
	 * @return {@code true} if an explicit user shutdown request is necessary, otherwise {@code false}
	 */
	boolean isUserConfirmationEnabled() {
		return this.isUserConfirmationEnabled;
	}

	/**
	 * Specifies if a request for shutting down can be revoked by {@link IShutdownPreparer}s. A shutdown Preparer (see {@link IShutdownPreparer#requestShutdown(ShutdownType)}) has to have
	 * an effect, that the application should not shutdown due to a pending operation. In case this type was passed as parameter to {@link ShutdownUtil#exit(IComponentFactory, Component,
	 * boolean, ShutdownType)} one of the following items are given:
	 * <ul>
	 * <li>shutdown is revocable, or</li>
	 * <li>shutdown is not revocable.</li>
	 * </ul>
	 * 
	 * @return {@code true} if shutdown is revocable by a lta, otherwise {@code false}
	 */
	boolean isShutdownRevocable() {
		return this.isShutdownRevocable;
	}

}
