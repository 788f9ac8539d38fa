package unnamed;

import java.rmi.Remote;

/**
    A marker for remote handles.
*/
public interface RemoteHandle extends Remote { }
