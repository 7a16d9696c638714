/*
 * libBase: the native side of com.galvevik.base (see base.h). A wrapper's int _object is a handle:
 * an index, plus one, into a table of attachments guarded by a mutex. Each slot holds the retained
 * object and a global reference to the wrapper's FinalReference, which keeps that reference
 * reachable so that the GC queues it for the Finalizer thread once the wrapper is collected.
 */
#include "base.h"

#include <charconv>
#include <cmath>
#include <cstdint>
#include <cstdio>
#include <cstring>
#include <fstream>
#include <map>
#include <mutex>
#include <sstream>
#include <unordered_map>

namespace base
{

// Values and fields

Value Value::num(double d)
{
    Value v;
    v.kind = Number;
    v.number = d;
    return v;
}
Value Value::str(const std::string &s)
{
    Value v;
    v.kind = Text;
    v.text = s;
    return v;
}
Value Value::object(Object *o)
{
    Value v;
    if (o)
    {
        v.kind = Obj;
        v.obj = Ref<Object>(o);
    }
    return v;
}

const Value *field(const Fields &fields, const char *name)
{
    for (const auto &f : fields)
        if (f.first == name)
            return &f.second;
    return nullptr;
}
double number(const Fields &fields, const char *name)
{
    const Value *v = field(fields, name);
    return v && Value::Number == v->kind ? v->number : NAN;
}
std::string text(const Fields &fields, const char *name)
{
    const Value *v = field(fields, name);
    return v && Value::Text == v->kind ? v->text : std::string();
}
Ref<Object> object(const Fields &fields, const char *name)
{
    const Value *v = field(fields, name);
    return v && Value::Obj == v->kind ? v->obj : Ref<Object>();
}

// Text: std::string holds UTF-8, Java strings UTF-16.

static void appendUtf8(std::string &out, uint32_t u)
{
    if (0x80 > u)
        out += char(u);
    else
    {
        static const unsigned char lead[] = {0, 0xC0, 0xE0, 0xF0};
        int more = 0x800 > u ? 1 : 0x10000 > u ? 2 : 3;
        out += char(lead[more] | (u >> (6 * more)));
        while (more--)
            out += char(0x80 | ((u >> (6 * more)) & 0x3F));
    }
}

static std::u16string utf16(const std::string &s)
{
    std::u16string out;
    for (size_t i = 0, size = s.size(); size > i;)
    {
        unsigned char c = s[i++];
        int more = 0xF0 <= c ? 3 : 0xE0 <= c ? 2 : 0xC0 <= c ? 1 : 0;
        uint32_t u = more ? c & (0x3F >> more) : c;
        for (; more && size > i && 0x80 == (s[i] & 0xC0); more--)
            u = u << 6 | (s[i++] & 0x3F);
        if (more || (0x80 <= c && 0xC0 > c) || 0x10FFFF < u)
            u = 0xFFFD;
        if (0x10000 <= u)
        {
            u -= 0x10000;
            out += char16_t(0xD800 | u >> 10);
            out += char16_t(0xDC00 | (u & 0x3FF));
        } else
            out += char16_t(u);
    }
    return out;
}

std::string toStd(JNIEnv *env, jstring s)
{
    std::string out;
    const jchar *c = s ? env->GetStringChars(s, nullptr) : nullptr;
    if (!c)
        return out;
    for (jsize i = 0, n = env->GetStringLength(s); n > i; i++)
    {
        uint32_t u = c[i];
        if (0xD800 <= u && 0xDC00 > u && n > i + 1 && 0xDC00 <= c[i + 1] && 0xE000 > c[i + 1])
            u = 0x10000 + ((u - 0xD800) << 10) + (c[++i] - 0xDC00);
        appendUtf8(out, u);
    }
    env->ReleaseStringChars(s, c);
    return out;
}

jstring toJava(JNIEnv *env, const std::string &s)
{
    std::u16string u = utf16(s);
    return env->NewString(reinterpret_cast<const jchar *>(u.data()), (jsize)u.size());
}

void throwNew(JNIEnv *env, const char *className, const char *message)
{
    jclass cls = env->FindClass(className);
    if (cls)
        env->ThrowNew(cls, message);
}

// Objects

Object::Object() : _refs(0)
{
}
Object::~Object()
{
}
void Object::retain() const
{
    _refs.fetch_add(1, std::memory_order_relaxed);
}
void Object::release() const
{
    if (1 == _refs.fetch_sub(1, std::memory_order_acq_rel))
        delete this;
}
const char *Object::type() const
{
    return "Object";
}
bool Object::equals(const Object *other) const
{
    return this == other;
}
int Object::hash() const
{
    uint64_t p = reinterpret_cast<uintptr_t>(this);
    return (int)(uint32_t)(p ^ (p >> 32));
}
std::string Object::toString() const
{
    char buf[32];
    snprintf(buf, sizeof buf, "@%x", (unsigned)hash());
    return type() + std::string(buf);
}
void Object::save(Fields &) const
{
}
void Object::load(const Fields &)
{
}

bool equals(const Object *a, const Object *b)
{
    return a == b || (a && b && a->equals(b));
}
static int hashOf(const Object *o)
{
    return o ? o->hash() : 0;
}
static std::string stringOf(const Object *o)
{
    return o ? o->toString() : "null";
}

static Value listOf(const std::vector<Ref<Object> > &objects)
{
    Value v;
    v.kind = Value::List;
    for (const auto &o : objects)
        v.list.push_back(Value::object(o.get()));
    return v;
}
static std::vector<Ref<Object> > objectsOf(const Fields &fields, const char *name)
{
    std::vector<Ref<Object> > objects;
    const Value *v = field(fields, name);
    if (v && Value::List == v->kind)
        for (const auto &e : v->list)
            objects.push_back(e.obj);
    return objects;
}

const char *String::type() const
{
    return "String";
}
bool String::equals(const Object *other) const
{
    const String *s = dynamic_cast<const String *>(other);
    return s && s->text == text;
}
int String::hash() const
{
    // Java's String.hashCode over the UTF-16 text.
    uint32_t h = 0;
    for (char16_t c : utf16(text))
        h = 31 * h + c;
    return (int)h;
}
std::string String::toString() const
{
    return text;
}
void String::save(Fields &fields) const
{
    fields.emplace_back("text", Value::str(text));
}
void String::load(const Fields &fields)
{
    text = base::text(fields, "text");
}

const char *Array::type() const
{
    return "Array";
}
bool Array::equals(const Object *other) const
{
    const Array *a = dynamic_cast<const Array *>(other);
    if (!a || a->items.size() != items.size())
        return false;
    for (size_t i = 0, c = items.size(); c > i; i++)
        if (!base::equals(items[i].get(), a->items[i].get()))
            return false;
    return true;
}
int Array::hash() const
{
    // As java.util.List.hashCode.
    uint32_t h = 1;
    for (const auto &e : items)
        h = 31 * h + (uint32_t)hashOf(e.get());
    return (int)h;
}
std::string Array::toString() const
{
    std::string s = "[";
    for (size_t i = 0, c = items.size(); c > i; i++)
        s += (i ? ", " : "") + stringOf(items[i].get());
    return s + "]";
}
void Array::save(Fields &fields) const
{
    fields.emplace_back("items", listOf(items));
}
void Array::load(const Fields &fields)
{
    items = objectsOf(fields, "items");
}

const char *Map::type() const
{
    return "Map";
}
bool Map::equals(const Object *other) const
{
    const Map *m = dynamic_cast<const Map *>(other);
    if (!m || m->entries.size() != entries.size())
        return false;
    for (const auto &e : entries)
    {
        int j = m->find(e.first.get());
        if (0 > j || !base::equals(e.second.get(), m->entries[j].second.get()))
            return false;
    }
    return true;
}
int Map::hash() const
{
    // As java.util.Map.hashCode.
    uint32_t h = 0;
    for (const auto &e : entries)
        h += (uint32_t)(hashOf(e.first.get()) ^ hashOf(e.second.get()));
    return (int)h;
}
std::string Map::toString() const
{
    std::string s = "{";
    for (size_t i = 0, c = entries.size(); c > i; i++)
        s += (i ? ", " : "") + stringOf(entries[i].first.get()) + "=" + stringOf(entries[i].second.get());
    return s + "}";
}
void Map::save(Fields &fields) const
{
    std::vector<Ref<Object> > keys, values;
    for (const auto &e : entries)
    {
        keys.push_back(e.first);
        values.push_back(e.second);
    }
    fields.emplace_back("keys", listOf(keys));
    fields.emplace_back("values", listOf(values));
}
void Map::load(const Fields &fields)
{
    std::vector<Ref<Object> > keys = objectsOf(fields, "keys"), values = objectsOf(fields, "values");
    entries.clear();
    for (size_t i = 0, c = keys.size(); c > i; i++)
        entries.emplace_back(keys[i], values.size() > i ? values[i] : Ref<Object>());
}
int Map::find(const Object *key) const
{
    for (size_t i = 0, c = entries.size(); c > i; i++)
        if (base::equals(entries[i].first.get(), key))
            return (int)i;
    return -1;
}

// Types and attachments

namespace
{
struct Type
{
    jclass cls;
    Object *(*create)();
};
struct Slot
{
    Object *object;
    jobject fref;
};

std::mutex lock;
std::map<std::string, Type> types;
std::vector<Slot> slots;
std::vector<jint> freeSlots;

jclass objectClass, frefClass;
jfieldID objectField, frefField;
jmethodID frefCtor;

Ref<Object> create(const std::string &type)
{
    Object *(*factory)() = nullptr;
    {
        std::lock_guard<std::mutex> guard(lock);
        auto it = types.find(type);
        if (types.end() != it)
            factory = it->second.create;
    }
    return Ref<Object>(factory ? factory() : nullptr);
}

/** Releases the attachment whose handle the holder (a wrapper or its FinalReference) keeps, once. */
void detach(JNIEnv *env, jobject holder, jfieldID handleField)
{
    Slot slot{nullptr, nullptr};
    {
        std::lock_guard<std::mutex> guard(lock);
        jint h = env->GetIntField(holder, handleField);
        if (0 >= h || (jint)slots.size() < h || !slots[h - 1].object)
            return;
        slot = slots[h - 1];
        slots[h - 1] = Slot{nullptr, nullptr};
        freeSlots.push_back(h);
        env->SetIntField(holder, handleField, 0);
        env->SetIntField(slot.fref, frefField, 0);
    }
    env->DeleteGlobalRef(slot.fref);
    slot.object->release();
}
}

void registerType(JNIEnv *env, const char *type, const char *javaClass, Object *(*create)())
{
    jclass cls = env->FindClass(javaClass);
    if (!cls)
        return;
    jclass global = (jclass)env->NewGlobalRef(cls);
    env->DeleteLocalRef(cls);
    std::lock_guard<std::mutex> guard(lock);
    types[type] = Type{global, create};
}

Ref<Object> fromJava(JNIEnv *env, jobject wrapper)
{
    if (!wrapper || !env->IsInstanceOf(wrapper, objectClass))
        return Ref<Object>();
    std::lock_guard<std::mutex> guard(lock);
    jint h = env->GetIntField(wrapper, objectField);
    return Ref<Object>(0 < h && (jint)slots.size() >= h ? slots[h - 1].object : nullptr);
}

void attach(JNIEnv *env, jobject wrapper, Object *object)
{
    Ref<Object> keep(object);
    jobject fref = env->NewObject(frefClass, frefCtor, wrapper);
    if (!fref)
        return;
    jobject global = env->NewGlobalRef(fref);
    env->DeleteLocalRef(fref);
    object->retain();
    std::lock_guard<std::mutex> guard(lock);
    jint h;
    if (freeSlots.empty())
    {
        slots.push_back(Slot{object, global});
        h = (jint)slots.size();
    } else
    {
        h = freeSlots.back();
        freeSlots.pop_back();
        slots[h - 1] = Slot{object, global};
    }
    env->SetIntField(wrapper, objectField, h);
    env->SetIntField(global, frefField, h);
}

jobject toJava(JNIEnv *env, Object *object)
{
    Ref<Object> keep(object);
    if (!object)
        return nullptr;
    jclass cls = objectClass;
    {
        std::lock_guard<std::mutex> guard(lock);
        auto it = types.find(object->type());
        if (types.end() != it)
            cls = it->second.cls;
    }
    jobject wrapper = env->AllocObject(cls);
    if (wrapper)
        attach(env, wrapper, object);
    return wrapper;
}

} // namespace base

using namespace base;

// Stored forms. Objects are numbered in the order they are first written; an object met again
// is written as a reference to its number, so shared objects and cycles come back as one object.
// A reader creates each object before reading its fields and loads it after.

namespace
{
const char nativeMagic[] = "NOBJ\x01";

struct Writer
{
    std::string out;
    std::unordered_map<const Object *, uint32_t> ids;
    // Keeps each numbered object alive so its address cannot be reused during the write.
    std::vector<Ref<Object> > kept;

    /** The object's number when it was written before; else numbers it and answers -1. */
    long seen(Object *o)
    {
        auto it = ids.find(o);
        if (ids.end() != it)
            return it->second;
        ids[o] = (uint32_t)kept.size();
        kept.push_back(Ref<Object>(o));
        return -1;
    }
};

struct NativeWriter : Writer
{
    void u32(uint32_t n)
    {
        for (int i = 0; 4 > i; i++)
            out += char(n >> (8 * i));
    }
    void str(const std::string &s)
    {
        u32((uint32_t)s.size());
        out += s;
    }
    void value(const Value &v)
    {
        if (Value::Number == v.kind)
        {
            uint64_t b;
            memcpy(&b, &v.number, 8);
            out += 'D';
            for (int i = 0; 8 > i; i++)
                out += char(b >> (8 * i));
        } else if (Value::Text == v.kind)
        {
            out += 'S';
            str(v.text);
        } else if (Value::List == v.kind)
        {
            out += 'L';
            u32((uint32_t)v.list.size());
            for (const auto &e : v.list)
                value(e);
        } else if (Value::Obj == v.kind && v.obj)
        {
            long id = seen(v.obj.get());
            if (0 <= id)
            {
                out += 'R';
                u32((uint32_t)id);
                return;
            }
            Fields fields;
            v.obj->save(fields);
            out += 'O';
            str(v.obj->type());
            u32((uint32_t)fields.size());
            for (const auto &f : fields)
            {
                str(f.first);
                value(f.second);
            }
        } else
            out += 'N';
    }
};

struct Reader
{
    explicit Reader(const std::string &in) : in(in) {}
    const std::string &in;
    size_t pos = 0;
    bool ok = true;
    std::vector<Ref<Object> > objects;

    void space()
    {
        while (in.size() > pos && isspace((unsigned char)in[pos]))
            pos++;
    }
    /** The object numbered id, as a value; fails on an unknown number. */
    Value ref(double id)
    {
        Value v;
        if (0 <= id && objects.size() > id)
            v = Value::object(objects[(size_t)id].get());
        else
            ok = false;
        return v;
    }
    /** A new object of the type, numbered; fails on an unknown type. */
    Ref<Object> make(const std::string &type)
    {
        Ref<Object> o = create(type);
        if (o)
            objects.push_back(o);
        else
            ok = false;
        return o;
    }
};

struct NativeReader : Reader
{
    using Reader::Reader;
    unsigned char byte()
    {
        if (in.size() > pos)
            return in[pos++];
        ok = false;
        return 0;
    }
    uint32_t u32()
    {
        uint32_t n = 0;
        for (int i = 0; 4 > i; i++)
            n |= uint32_t(byte()) << (8 * i);
        return n;
    }
    std::string str()
    {
        uint32_t n = u32();
        if (!ok || in.size() - pos < n)
        {
            ok = false;
            return std::string();
        }
        pos += n;
        return in.substr(pos - n, n);
    }
    Value value()
    {
        Value v;
        switch (byte())
        {
        case 'N':
            break;
        case 'D':
        {
            uint64_t b = 0;
            for (int i = 0; 8 > i; i++)
                b |= uint64_t(byte()) << (8 * i);
            v.kind = Value::Number;
            memcpy(&v.number, &b, 8);
            break;
        }
        case 'S':
            v = Value::str(str());
            break;
        case 'L':
            v.kind = Value::List;
            for (uint32_t i = 0, n = u32(); ok && n > i; i++)
                v.list.push_back(value());
            break;
        case 'R':
            v = ref(u32());
            break;
        case 'O':
        {
            Ref<Object> o = make(str());
            Fields fields;
            for (uint32_t i = 0, n = u32(); ok && n > i; i++)
            {
                std::string name = str();
                fields.emplace_back(name, value());
            }
            if (ok)
            {
                o->load(fields);
                v = Value::object(o.get());
            }
            break;
        }
        default:
            ok = false;
        }
        return v;
    }
};

// JSON: an object is {"@type": "<type>", "<field>": <value>, ...}, a reference {"@ref": <number>};
// NaN (none) is written as null.

struct JsonWriter : Writer
{
    void str(const std::string &s)
    {
        out += '"';
        for (unsigned char c : s)
        {
            if ('"' == c || '\\' == c)
                (out += '\\') += c;
            else if ('\n' == c)
                out += "\\n";
            else if (0x20 > c)
            {
                char buf[8];
                snprintf(buf, sizeof buf, "\\u%04x", c);
                out += buf;
            } else
                out += c;
        }
        out += '"';
    }
    void value(const Value &v)
    {
        if (Value::Number == v.kind && std::isfinite(v.number))
        {
            char buf[32];
            out.append(buf, std::to_chars(buf, buf + sizeof buf, v.number).ptr);
        } else if (Value::Text == v.kind)
            str(v.text);
        else if (Value::List == v.kind)
        {
            out += '[';
            for (size_t i = 0, c = v.list.size(); c > i; i++)
            {
                if (i)
                    out += ',';
                value(v.list[i]);
            }
            out += ']';
        } else if (Value::Obj == v.kind && v.obj)
        {
            long id = seen(v.obj.get());
            if (0 <= id)
            {
                out += "{\"@ref\":" + std::to_string(id) + "}";
                return;
            }
            Fields fields;
            v.obj->save(fields);
            out += "{\"@type\":";
            str(v.obj->type());
            for (const auto &f : fields)
            {
                out += ',';
                str(f.first);
                out += ':';
                value(f.second);
            }
            out += '}';
        } else
            out += "null";
    }
};

struct JsonReader : Reader
{
    using Reader::Reader;
    bool eat(char c)
    {
        space();
        if (in.size() > pos && c == in[pos])
        {
            pos++;
            return true;
        }
        return false;
    }
    void expect(char c)
    {
        if (!eat(c))
            ok = false;
    }
    uint32_t hex4()
    {
        uint32_t u = 0;
        for (int i = 0; ok && 4 > i; i++, pos++)
        {
            char c = in.size() > pos ? in[pos] | 0x20 : 0;
            int d = '0' <= c && '9' >= c ? c - '0' : 'a' <= c && 'f' >= c ? c - 'a' + 10 : -1;
            if (0 > d)
                ok = false;
            u = u << 4 | d;
        }
        return u;
    }
    std::string str()
    {
        std::string s;
        expect('"');
        while (ok)
        {
            if (in.size() <= pos)
                ok = false;
            else if ('"' == in[pos])
            {
                pos++;
                break;
            } else if ('\\' != in[pos])
                s += in[pos++];
            else if (in.size() > ++pos)
            {
                char c = in[pos++];
                // Each escape letter followed by the character it stands for.
                const char *escapes = "b\bf\fn\nr\rt\t\"\"\\\\//";
                const char *e = c ? strchr(escapes, c) : nullptr;
                if ('u' == c)
                {
                    uint32_t u = hex4();
                    if (0xD800 <= u && 0xDC00 > u && 0 == in.compare(pos, 2, "\\u"))
                    {
                        pos += 2;
                        u = 0x10000 + ((u - 0xD800) << 10) + (hex4() - 0xDC00);
                    }
                    appendUtf8(s, u);
                } else if (e && 0 == (e - escapes) % 2)
                    s += e[1];
                else
                    ok = false;
            } else
                ok = false;
        }
        return s;
    }
    Value value()
    {
        Value v;
        if (eat('"'))
        {
            pos--;
            v = Value::str(str());
        } else if (eat('['))
        {
            v.kind = Value::List;
            if (!eat(']'))
            {
                do
                    v.list.push_back(value());
                while (ok && eat(','));
                expect(']');
            }
        } else if (eat('{'))
        {
            std::string key = str();
            expect(':');
            if ("@ref" == key)
            {
                Value id = value();
                v = ref(Value::Number == id.kind ? id.number : -1);
            } else if ("@type" == key)
            {
                Ref<Object> o = make(str());
                Fields fields;
                while (ok && eat(','))
                {
                    std::string name = str();
                    expect(':');
                    fields.emplace_back(name, value());
                }
                if (ok)
                {
                    o->load(fields);
                    v = Value::object(o.get());
                }
            } else
                ok = false;
            expect('}');
        } else if (0 == in.compare(pos, 4, "null"))
            pos += 4;
        else
        {
            auto r = std::from_chars(in.data() + pos, in.data() + in.size(), v.number);
            ok = ok && std::errc() == r.ec;
            pos = r.ptr - in.data();
            v.kind = Value::Number;
        }
        return v;
    }
};

/** The whole file, or false when it cannot be read. */
bool readFile(const std::string &path, std::string &data)
{
    std::ifstream file(path, std::ios::binary);
    std::stringstream s;
    s << file.rdbuf();
    data = s.str();
    return file.good();
}

template <class R>
jobject read(JNIEnv *env, jstring path, const char *magic)
{
    std::string data;
    size_t m = strlen(magic);
    if (!readFile(toStd(env, path), data) || 0 != data.compare(0, m, magic))
        return nullptr;
    R reader(data);
    reader.pos = m;
    Value v = reader.value();
    reader.space();
    return reader.ok && data.size() == reader.pos ? toJava(env, v.obj.get()) : nullptr;
}

template <class W>
void write(JNIEnv *env, jstring path, jobject object, const char *magic, const char *end)
{
    W writer;
    writer.out = magic;
    writer.value(Value::object(fromJava(env, object).get()));
    writer.out += end;
    std::ofstream file(toStd(env, path), std::ios::binary | std::ios::trunc);
    file << writer.out;
}

bool checkIndex(JNIEnv *env, jint index, size_t size)
{
    if (0 <= index && size > (size_t)index)
        return true;
    char message[64];
    snprintf(message, sizeof message, "Index: %d, Size: %zu", (int)index, size);
    throwNew(env, "java/lang/IndexOutOfBoundsException", message);
    return false;
}

/** A search or copy range [start, end) within the array; throws when it is not. */
bool checkRange(JNIEnv *env, jint start, jint end, size_t size)
{
    if (0 <= start && start <= end && size >= (size_t)end)
        return true;
    throwNew(env, "java/lang/IndexOutOfBoundsException", "bad range");
    return false;
}

/** The object of a Java argument; false for a non-null argument that is no attached NativeObject. */
bool argument(JNIEnv *env, jobject arg, Ref<Object> &o)
{
    o = fromJava(env, arg);
    return !arg || o;
}

jint search(JNIEnv *env, jobject thiz, jobject object, jint start, jint end, bool last)
{
    Ref<Array> a = self<Array>(env, thiz);
    Ref<Object> o;
    if (!a || !checkRange(env, start, end, a->items.size()) || !argument(env, object, o))
        return -1;
    for (jint i = start; end > i; i++)
    {
        jint j = last ? start + end - 1 - i : i;
        if (equals(a->items[j].get(), o.get()))
            return j;
    }
    return -1;
}

jobjectArray wrappers(JNIEnv *env, const std::vector<Ref<Object> > &objects)
{
    jobjectArray result = env->NewObjectArray((jsize)objects.size(), objectClass, nullptr);
    for (jsize i = 0, c = result ? (jsize)objects.size() : 0; c > i; i++)
    {
        jobject e = toJava(env, objects[i].get());
        env->SetObjectArrayElement(result, i, e);
        env->DeleteLocalRef(e);
    }
    return result;
}
}

#define JNI(ret, cls, name) extern "C" JNIEXPORT ret JNICALL Java_com_galvevik_base_##cls##_##name

// NativeObject

JNI(jboolean, NativeObject, equals)(JNIEnv *env, jobject thiz, jobject other)
{
    if (env->IsSameObject(thiz, other))
        return JNI_TRUE;
    Ref<Object> a = fromJava(env, thiz), b = fromJava(env, other);
    return a && b && a->equals(b.get());
}
JNI(jint, NativeObject, hashCode)(JNIEnv *env, jobject thiz)
{
    return hashOf(fromJava(env, thiz).get());
}
JNI(jstring, NativeObject, toString)(JNIEnv *env, jobject thiz)
{
    Ref<Object> o = self<Object>(env, thiz);
    return o ? toJava(env, o->toString()) : nullptr;
}
JNI(void, NativeObject, dispose)(JNIEnv *env, jobject thiz)
{
    detach(env, thiz, objectField);
}
JNI(void, NativeObject, _1ctor)(JNIEnv *env, jobject thiz)
{
    attach(env, thiz, new Object());
}
JNI(void, NativeObject, 00024FinalReference_dispose)(JNIEnv *env, jobject thiz)
{
    detach(env, thiz, frefField);
}

// NativeString

JNI(jobject, NativeString, _1create)(JNIEnv *env, jclass, jstring s)
{
    return toJava(env, new String(toStd(env, s)));
}
JNI(jstring, NativeString, _1toString)(JNIEnv *env, jobject thiz)
{
    Ref<String> s = self<String>(env, thiz);
    return s ? toJava(env, s->text) : nullptr;
}

// NativeArray

JNI(void, NativeArray, _1ctor)(JNIEnv *env, jobject thiz)
{
    attach(env, thiz, new Array());
}
JNI(void, NativeArray, add__ILcom_galvevik_base_NativeObject_2)(JNIEnv *env, jobject thiz, jint index, jobject object)
{
    Ref<Array> a = self<Array>(env, thiz);
    if (a && checkIndex(env, index, a->items.size() + 1))
        a->items.insert(a->items.begin() + index, fromJava(env, object));
}
JNI(jboolean, NativeArray, add__Lcom_galvevik_base_NativeObject_2)(JNIEnv *env, jobject thiz, jobject object)
{
    Ref<Array> a = self<Array>(env, thiz);
    if (a)
        a->items.push_back(fromJava(env, object));
    return JNI_TRUE;
}
JNI(void, NativeArray, clear)(JNIEnv *env, jobject thiz)
{
    Ref<Array> a = self<Array>(env, thiz);
    if (a)
        a->items.clear();
}
JNI(jobject, NativeArray, get)(JNIEnv *env, jobject thiz, jint index)
{
    Ref<Array> a = self<Array>(env, thiz);
    return a && checkIndex(env, index, a->items.size()) ? toJava(env, a->items[index].get()) : nullptr;
}
JNI(jobject, NativeArray, remove)(JNIEnv *env, jobject thiz, jint index)
{
    Ref<Array> a = self<Array>(env, thiz);
    if (!a || !checkIndex(env, index, a->items.size()))
        return nullptr;
    Ref<Object> previous = a->items[index];
    a->items.erase(a->items.begin() + index);
    return toJava(env, previous.get());
}
JNI(jobject, NativeArray, set)(JNIEnv *env, jobject thiz, jint index, jobject object)
{
    Ref<Array> a = self<Array>(env, thiz);
    if (!a || !checkIndex(env, index, a->items.size()))
        return nullptr;
    Ref<Object> previous = a->items[index];
    a->items[index] = fromJava(env, object);
    return toJava(env, previous.get());
}
JNI(jint, NativeArray, size)(JNIEnv *env, jobject thiz)
{
    Ref<Array> a = self<Array>(env, thiz);
    return a ? (jint)a->items.size() : 0;
}
JNI(jint, NativeArray, _1indexOf)(JNIEnv *env, jobject thiz, jobject object, jint start, jint end)
{
    return search(env, thiz, object, start, end, false);
}
JNI(jint, NativeArray, _1lastIndexOf)(JNIEnv *env, jobject thiz, jobject object, jint start, jint end)
{
    return search(env, thiz, object, start, end, true);
}
JNI(jobjectArray, NativeArray, _1toArray)(JNIEnv *env, jobject thiz, jobjectArray array, jclass type, jint start, jint end)
{
    Ref<Array> a = self<Array>(env, thiz);
    if (!a || !checkRange(env, start, end, a->items.size()))
        return nullptr;
    jsize n = end - start, length = array ? env->GetArrayLength(array) : -1;
    jobjectArray result = n <= length ? array : env->NewObjectArray(n, type, nullptr);
    for (jsize i = 0; result && n > i && !env->ExceptionCheck(); i++)
    {
        jobject e = toJava(env, a->items[start + i].get());
        env->SetObjectArrayElement(result, i, e);
        env->DeleteLocalRef(e);
    }
    if (n < length && !env->ExceptionCheck())
        env->SetObjectArrayElement(array, n, nullptr);
    return env->ExceptionCheck() ? nullptr : result;
}

// NativeMap

JNI(void, NativeMap, _1ctor)(JNIEnv *env, jobject thiz)
{
    attach(env, thiz, new Map());
}
JNI(void, NativeMap, clear)(JNIEnv *env, jobject thiz)
{
    Ref<Map> m = self<Map>(env, thiz);
    if (m)
        m->entries.clear();
}
JNI(jboolean, NativeMap, containsKey)(JNIEnv *env, jobject thiz, jobject key)
{
    Ref<Map> m = self<Map>(env, thiz);
    Ref<Object> k;
    return m && argument(env, key, k) && 0 <= m->find(k.get());
}
JNI(jobject, NativeMap, get)(JNIEnv *env, jobject thiz, jobject key)
{
    Ref<Map> m = self<Map>(env, thiz);
    Ref<Object> k;
    int i = m && argument(env, key, k) ? m->find(k.get()) : -1;
    return 0 <= i ? toJava(env, m->entries[i].second.get()) : nullptr;
}
JNI(jobject, NativeMap, put)(JNIEnv *env, jobject thiz, jobject key, jobject value)
{
    Ref<Map> m = self<Map>(env, thiz);
    if (!m)
        return nullptr;
    Ref<Object> k = fromJava(env, key), v = fromJava(env, value);
    int i = m->find(k.get());
    if (0 > i)
    {
        m->entries.emplace_back(k, v);
        return nullptr;
    }
    Ref<Object> previous = m->entries[i].second;
    m->entries[i].second = v;
    return toJava(env, previous.get());
}
JNI(jobject, NativeMap, remove)(JNIEnv *env, jobject thiz, jobject key)
{
    Ref<Map> m = self<Map>(env, thiz);
    Ref<Object> k;
    int i = m && argument(env, key, k) ? m->find(k.get()) : -1;
    if (0 > i)
        return nullptr;
    Ref<Object> previous = m->entries[i].second;
    m->entries.erase(m->entries.begin() + i);
    return toJava(env, previous.get());
}
JNI(jint, NativeMap, size)(JNIEnv *env, jobject thiz)
{
    Ref<Map> m = self<Map>(env, thiz);
    return m ? (jint)m->entries.size() : 0;
}
JNI(jobjectArray, NativeMap, _1keys)(JNIEnv *env, jobject thiz)
{
    std::vector<Ref<Object> > keys;
    if (Ref<Map> m = self<Map>(env, thiz))
        for (const auto &e : m->entries)
            keys.push_back(e.first);
    return wrappers(env, keys);
}
JNI(jobjectArray, NativeMap, _1values)(JNIEnv *env, jobject thiz)
{
    std::vector<Ref<Object> > values;
    if (Ref<Map> m = self<Map>(env, thiz))
        for (const auto &e : m->entries)
            values.push_back(e.second);
    return wrappers(env, values);
}

// NativeObjectUtil

JNI(jobject, NativeObjectUtil, readNative)(JNIEnv *env, jclass, jstring path)
{
    return read<NativeReader>(env, path, nativeMagic);
}
JNI(void, NativeObjectUtil, writeNative)(JNIEnv *env, jclass, jstring path, jobject object)
{
    write<NativeWriter>(env, path, object, nativeMagic, "");
}
JNI(jobject, NativeObjectUtil, readJson)(JNIEnv *env, jclass, jstring path)
{
    return read<JsonReader>(env, path, "");
}
JNI(void, NativeObjectUtil, writeJson)(JNIEnv *env, jclass, jstring path, jobject object)
{
    write<JsonWriter>(env, path, object, "", "\n");
}

extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *)
{
    JNIEnv *env;
    if (JNI_OK != vm->GetEnv(reinterpret_cast<void **>(&env), JNI_VERSION_1_6))
        return JNI_ERR;
    jclass cls = env->FindClass("com/galvevik/base/NativeObject");
    if (!cls)
        return JNI_ERR;
    objectClass = (jclass)env->NewGlobalRef(cls);
    objectField = env->GetFieldID(cls, "_object", "I");
    cls = env->FindClass("com/galvevik/base/NativeObject$FinalReference");
    if (!cls)
        return JNI_ERR;
    frefClass = (jclass)env->NewGlobalRef(cls);
    frefField = env->GetFieldID(cls, "_object", "I");
    frefCtor = env->GetMethodID(cls, "<init>", "(Lcom/galvevik/base/NativeObject;)V");
    registerType(env, "Object", "com/galvevik/base/NativeObject", []() -> Object * { return new Object(); });
    registerType(env, "String", "com/galvevik/base/NativeString", []() -> Object * { return new String(); });
    registerType(env, "Array", "com/galvevik/base/NativeArray", []() -> Object * { return new Array(); });
    registerType(env, "Map", "com/galvevik/base/NativeMap", []() -> Object * { return new Map(); });
    return env->ExceptionCheck() ? JNI_ERR : JNI_VERSION_1_6;
}
