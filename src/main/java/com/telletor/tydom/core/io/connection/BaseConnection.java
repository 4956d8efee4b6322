/*
 * Shared state machine for connections: it stores the priority, the context, an analytics instance
 * and the manager's Handler, and it tracks the current State. The lifecycle methods only move the
 * state to PREPARING, CONNECTING or DISCONNECTING. Subclasses report outcomes through sendMessage,
 * which posts the connection itself to the Handler, so the receiver reads getState() when it
 * handles the message.
 */
package com.telletor.tydom.core.io.connection;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.CallSuper;

import com.google.firebase.analytics.FirebaseAnalytics;

public abstract class BaseConnection implements IConnection {

    protected IDataCallback _callback;
    protected State _state;
    private ConnectionContext _connectionContext;
    private FirebaseAnalytics _firebaseAnalytics;
    private int _priority;
    private Handler _handler;
    private Object _lock = new Object();

    public BaseConnection(int priority, ConnectionContext connectionContext, Handler handler) {
        _priority = priority;
        _connectionContext = connectionContext;
        _firebaseAnalytics = FirebaseAnalytics.getInstance(connectionContext.context());
        _handler = handler;
        _state = State.IDLE;
    }

    @Override
    public void registerDataCallback(IDataCallback callback) {
        _callback = callback;
    }

    /**
     * Overrides must call this so the state moves to PREPARING before their own work starts;
     * connect and disconnect follow the same rule.
     */
    @CallSuper
    @Override
    public void prepare() {
        _state = State.PREPARING;
    }

    @CallSuper
    @Override
    public void connect() {
        _state = State.CONNECTING;
    }

    @CallSuper
    @Override
    public void disconnect() {
        _state = State.DISCONNECTING;
    }

    @Override
    public int getPriority() {
        return _priority;
    }

    @Override
    public ConnectionContext getContext() {
        return _connectionContext;
    }

    @Override
    public State getState() {
        return _state;
    }

    public FirebaseAnalytics getFirebaseAnalytics() {
        return _firebaseAnalytics;
    }

    /**
     * The message carries only this connection, not the state, so the receiver sees whatever state
     * is set when it handles the message. With no Handler, the state is still updated.
     */
    protected void sendMessage(State state) {
        synchronized (_lock) {
            _state = state;
            if (_handler != null) {
                Message msg = _handler.obtainMessage();
                msg.obj = this;
                _handler.sendMessage(msg);
            }
        }
    }


    @Override
    public String toString() {
        return new StringBuffer("{ ")
                .append(this.getClass().getSimpleName())
                .append(" priority:").append(_priority)
                .append(" state:").append(_state)
                .append(" }").toString();
    }
}
