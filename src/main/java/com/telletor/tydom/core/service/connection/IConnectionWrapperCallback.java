package com.telletor.tydom.core.service.connection;

public interface IConnectionWrapperCallback {

	/**
	 * getName returns the lowercase label, while name() returns the uppercase constant.
	 */
	public enum State {
		CONNECTING("connecting"), RECONNECTING("reconnecting"), CONNECTED("connected"), DISCONNECTING("disconnecting"), DISCONNECTED(
				"disconnected");

		private String _name;

		private State(String name) {
			_name = name;
		}

		public String getName() {
			return _name;
		}
	}

	/**
	 * Notify the callback that the state of the connection has changed
	 *
	 * @param state The current state
	 */
	void onConnectionState(String uid, State state, String... listParams);
}
