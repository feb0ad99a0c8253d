package com.google.a;

import java.util.Map;
import java.util.Set;

public final class o extends l {

    private final com.google.a.b.g<String, l> a = new com.google.a.b.g<String, l>();

    /**
     * Adds a member; a null element is stored as {@code n.a}.
     *
     * @param member Name of the member.
     * @param element Member object.
     */
    public void a(String member, l element) {
        if (element == null) {
            element = n.a;
        }
        a.put(member, element);
    }

    public Set<Map.Entry<String, l>> o() {
        return a.entrySet();
    }

    public i a(String name) {
        return (i) a.get(name);
    }

    public o b(String name) {
        return (o) a.get(name);
    }

    @Override
    public boolean equals(Object obj) {
        return obj == this || obj instanceof o && ((o) obj).a.equals(a);
    }

    @Override
    public int hashCode() {
        return a.hashCode();
    }

}
