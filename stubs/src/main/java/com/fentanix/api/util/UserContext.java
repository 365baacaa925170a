/* Stand-in for the content engine's client API, written for this project: the subjects each thread runs as. */
package com.fentanix.api.util;

import com.fentanix.api.core.Connection;
import com.sun.security.auth.UserPrincipal;

import java.util.ArrayDeque;
import java.util.Deque;
import javax.security.auth.Subject;

public class UserContext {
    private static final ThreadLocal<UserContext> CURRENT = ThreadLocal.withInitial(UserContext::new);

    private final Deque<Subject> subjects = new ArrayDeque<>();

    public static UserContext get() {
        return CURRENT.get();
    }

    /** The password and the login stanza are not kept: the stand-in signs no one in. */
    public static Subject createSubject(Connection connection, String user, String password, String stanza) {
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserPrincipal(user));
        return subject;
    }

    public void pushSubject(Subject subject) {
        subjects.push(subject);
    }

    public Subject popSubject() {
        return subjects.pop();
    }
}
