/*
 * Keeps a stack of open FileSource sessions and stops each one with onStop when it leaves the
 * stack. Sessions are pushed without a duplicate check. They are looked up by StorageLocation
 * equality, scanning from the bottom. remove, removeByLocation and pop stop only sessions they
 * actually took off the stack. closeAll stops every session and then empties the stack.
 */
package app.files;

import java.util.Stack;

import app.browse.source.FileSource;
import app.core.StorageLocation;

/**
 * Sessions stack {@link FileSource} queue manager
 */
public class SessionStack
{
    private Stack<FileSource> sessions = new Stack<>();

    private void closeSession(FileSource session)
    {
        if (session != null)
        {
            session.onStop();
        }
    }

    public void push(FileSource entry)
    {
        sessions.push(entry);
    }

    public void remove(FileSource session)
    {
        // onStop runs only if the session was on the stack, so removing an unknown session does
        // nothing.
        if (sessions.remove(session))
        {
            closeSession(session);
        }
    }

    public void removeByLocation(StorageLocation location)
    {
        FileSource session = findByLocation(location);
        if (session != null)
        {
            if (sessions.remove(session))
            {
                closeSession(session);
            }
        }
    }

    /**
     * The returned session has already been stopped; callers get it back only to identify it, not
     * to keep using it.
     */
    public FileSource pop()
    {
        if(sessions.isEmpty())
        {
            return null;
        }

        FileSource session = sessions.pop();
        closeSession(session);
        return session;
    }

    public void closeAll()
    {
        if (sessions.isEmpty())
        {
            return;
        }

        Stack<FileSource> stack = sessions;
        // Sessions are stopped from the bottom of the stack to the top, and only then is the stack
        // cleared.
        for (int i = 0; i < stack.size(); i++)
        {
            FileSource entry = stack.get(i);
            entry.onStop();
        }

        sessions.clear();
    }

    public FileSource findSession(FileSource session)
    {
        return findByLocation(session.location);
    }

    /**
     * Scans from the bottom, so if the same location was pushed twice, the oldest session is
     * returned.
     */
    public FileSource findByLocation(StorageLocation location)
    {
        Stack<FileSource> stack = sessions;
        for (int i = 0; i < stack.size(); i++)
        {
            FileSource entry = stack.get(i);
            if (entry.location.equals(location))
            {
                return entry;
            }
        }

        return null;
    }

    /**
     * Returns null for an empty stack instead of throwing EmptyStackException as Stack.peek would.
     */
    public FileSource peek()
    {
        if(sessions != null && !sessions.isEmpty())
        {
            if (sessions.peek() != null)
            {
                return sessions.peek();
            }
        }
        return null;
    }
}
