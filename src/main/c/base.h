/*
 * libBase: the native side of com.galvevik.base. Native objects with thread-safe reference counts,
 * reached from Java through an int handle (NativeObject._object), and the types that other
 * libraries (libCelNav) register so that their objects come back to Java as wrappers of their own
 * class and are written and read by NativeObjectUtil.
 */
#ifndef BASE_H
#define BASE_H

#include <jni.h>

#include <atomic>
#include <string>
#include <utility>
#include <vector>

namespace base
{

/** Intrusive strong reference to an Object (or a subclass). */
template <class T>
class Ref
{
public:
    Ref(T *p = nullptr) : _p(p) { if (_p) _p->retain(); }
    Ref(const Ref &r) : _p(r._p) { if (_p) _p->retain(); }
    template <class U> Ref(const Ref<U> &r) : _p(r.get()) { if (_p) _p->retain(); }
    ~Ref() { if (_p) _p->release(); }
    Ref &operator=(const Ref &r) { Ref tmp(r); std::swap(_p, tmp._p); return *this; }
    T *get() const { return _p; }
    T *operator->() const { return _p; }
    T &operator*() const { return *_p; }
    explicit operator bool() const { return nullptr != _p; }
private:
    T *_p;
};

class Object;

/** One field of an object in its stored form: none, a number, a text, an object or a list. */
struct Value
{
    enum Kind { Null, Number, Text, Obj, List };
    Kind kind = Null;
    double number = 0;
    std::string text;
    Ref<Object> obj;
    std::vector<Value> list;

    static Value num(double d);
    static Value str(const std::string &s);
    static Value object(Object *o);
};
/** The stored form of an object: named fields in order. */
typedef std::vector<std::pair<std::string, Value> > Fields;
/** The named field, or null. */
const Value *field(const Fields &fields, const char *name);
/** The named number; NaN (none) when it is missing or stored as null. */
double number(const Fields &fields, const char *name);
std::string text(const Fields &fields, const char *name);
Ref<Object> object(const Fields &fields, const char *name);

class Object
{
public:
    Object();
    virtual ~Object();
    void retain() const;
    void release() const;

    /** The registered type name (see registerType); "Object" for a plain NativeObject. */
    virtual const char *type() const;
    /** Native equality: identity unless a type compares values. */
    virtual bool equals(const Object *other) const;
    virtual int hash() const;
    virtual std::string toString() const;
    /** The stored form: save fills fields, load reads them into a newly created object. */
    virtual void save(Fields &fields) const;
    virtual void load(const Fields &fields);
private:
    mutable std::atomic<int> _refs;
};

/** NativeString: equal to another of the same text. */
class String : public Object
{
public:
    explicit String(const std::string &s = std::string()) : text(s) {}
    const char *type() const override;
    bool equals(const Object *other) const override;
    int hash() const override;
    std::string toString() const override;
    void save(Fields &fields) const override;
    void load(const Fields &fields) override;
    std::string text;
};

/** NativeArray: a list of objects (null allowed), equal element by element. */
class Array : public Object
{
public:
    const char *type() const override;
    bool equals(const Object *other) const override;
    int hash() const override;
    std::string toString() const override;
    void save(Fields &fields) const override;
    void load(const Fields &fields) override;
    std::vector<Ref<Object> > items;
};

/** NativeMap: key/value pairs in insertion order, keys compared with equals. */
class Map : public Object
{
public:
    const char *type() const override;
    bool equals(const Object *other) const override;
    int hash() const override;
    std::string toString() const override;
    void save(Fields &fields) const override;
    void load(const Fields &fields) override;
    /** Index of the key, or -1. */
    int find(const Object *key) const;
    std::vector<std::pair<Ref<Object>, Ref<Object> > > entries;
};

/** Native equality of two possibly null objects. */
bool equals(const Object *a, const Object *b);

/**
 * Registers a native type under its stored name, with the Java class of its wrappers (JNI form,
 * e.g. "com/galvevik/celnav/Sight") and a factory for reading. Call from JNI_OnLoad.
 */
void registerType(JNIEnv *env, const char *type, const char *javaClass, Object *(*create)());

/** The object attached to a wrapper (retained); null for a null or unattached wrapper. */
Ref<Object> fromJava(JNIEnv *env, jobject wrapper);
/**
 * The object of a native method's own wrapper, of type T; throws IllegalStateException and
 * answers null when the wrapper is disposed or of another type.
 */
template <class T>
Ref<T> self(JNIEnv *env, jobject thiz)
{
    Ref<Object> o = fromJava(env, thiz);
    T *t = dynamic_cast<T *>(o.get());
    if (!t)
    {
        jclass cls = env->FindClass("java/lang/IllegalStateException");
        env->ThrowNew(cls, "no native object");
    }
    return Ref<T>(t);
}
/** Attaches a new object to a wrapper made by a Java constructor (the _ctor methods). */
void attach(JNIEnv *env, jobject wrapper, Object *object);
/** A new wrapper of the object's registered Java class, made without a Java constructor; null for null. */
jobject toJava(JNIEnv *env, Object *object);

void throwNew(JNIEnv *env, const char *className, const char *message);
std::string toStd(JNIEnv *env, jstring s);
jstring toJava(JNIEnv *env, const std::string &s);

} // namespace base

#endif
