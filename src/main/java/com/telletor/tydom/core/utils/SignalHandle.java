package com.telletor.tydom.core.utils;

/**
 * Auto-reset event. A signal set before any wait is kept, and one successful wait clears it.
 */
public class SignalHandle
{
    /**
     * Object monitor used to manage wait data.
     */
    private Object _monitorObject;

    /**
     * This flag is set to true if the signal was signalled
     */
    private boolean _wasSignalled;

    /**
     * This is the default constructor of this class
     */
    public SignalHandle()
    {
        _monitorObject = new Object();
        _wasSignalled = false;
    }

    /**
     * Waits indefinitely for the signal
     */
    public void waitSignal()
    {
        synchronized (_monitorObject)
        {
            // The loop guards against spurious wakeups. An interrupt does not end the wait.
            while (!_wasSignalled)
            {
                try
                {
                    // Waits indefinitely
                    _monitorObject.wait();
                }
                catch (InterruptedException e) {}
            }

            // notifyAll wakes every waiter, but only the first to take the lock sees the flag; the
            // others wait again.
            _wasSignalled = false;
        }
    }

    /**
     * Waits for the signal or "waitTime" milliseconds
     *
     * @param   waitTime - The milliseconds to wait for
     *
     * @return  true if the signal was set, false otherwise
     */
    public boolean waitSignal(long waitTime)
    {
        // A waitTime near Long.MAX_VALUE wraps the deadline negative, so the wait times out at
        // once. A waitTime of zero or less returns true only if already signalled.
        long deadline = System.currentTimeMillis() + waitTime;

        synchronized (_monitorObject)
        {
            while (!_wasSignalled)
            {
                long timeout = deadline - System.currentTimeMillis();

                // Time out
                if (timeout <= 0)
                    return false;

                try
                {
                    // Waits only the remaining time
                    _monitorObject.wait(timeout);
                }
                catch (InterruptedException e) {}
            }

            _wasSignalled = false;
        }
        return true;
    }

    /**
     * Set the signal and notify waiting threads
     */
    public void setSignal()
    {
        synchronized (_monitorObject)
        {
            _wasSignalled = true;
            _monitorObject.notifyAll();
        }
    }
}
