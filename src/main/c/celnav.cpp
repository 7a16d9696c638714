/*
 * libCelNav: the JNI of com.galvevik.celnav. The native objects behind CelestialCatalog,
 * CelestialObject, Sight, SightGroup and Trip, their stored form, and the calls into astro.
 */
#include "astro.h"
#include "base.h"

#include <cmath>

namespace
{

/** A stored number: none (NaN) is stored as null. */
base::Value num(double d)
{
    return std::isnan(d) ? base::Value() : base::Value::num(d);
}

/** A new object of a Java class with a public no-arg constructor (the result classes). */
/* A new object of a result class (no-arg constructor) with its double fields set; null on failure. */
jobject newResult(JNIEnv *env, const char *className,
    std::initializer_list<std::pair<const char *, double> > fields)
{
    jclass cls = env->FindClass(className);
    if (!cls)
        return nullptr;
    jobject o = env->NewObject(cls, env->GetMethodID(cls, "<init>", "()V"));
    for (const auto &f : fields)
        if (o)
            env->SetDoubleField(o, env->GetFieldID(cls, f.first, "D"), f.second);
    env->DeleteLocalRef(cls);
    return o;
}

double getDouble(JNIEnv *env, jobject o, jclass cls, const char *name)
{
    return env->GetDoubleField(o, env->GetFieldID(cls, name, "D"));
}

std::string getString(JNIEnv *env, jobject o, jclass cls, const char *name)
{
    jstring s = (jstring)env->GetObjectField(o, env->GetFieldID(cls, name, "Ljava/lang/String;"));
    std::string r = s ? base::toStd(env, s) : std::string();
    if (s)
        env->DeleteLocalRef(s);
    return r;
}

jstring optString(JNIEnv *env, bool named, const std::string &s)
{
    return named ? base::toJava(env, s) : nullptr;
}

class Catalog : public base::Object
{
public:
    const char *type() const override { return "CelestialCatalog"; }
};

/** A body: one of the catalog's (stored by name) or a star or solar body of the caller's data. */
class CelestialObject : public base::Object
{
public:
    const char *type() const override { return "CelestialObject"; }
    std::string toString() const override { return body.name; }

    void save(base::Fields &fields) const override
    {
        fields.push_back(std::make_pair("name", base::Value::str(body.name)));
        if (fromCatalog)
            return;
        fields.push_back(std::make_pair("vmagnitude", num(body.vmagnitude)));
        if (astro::Body::Solar == body.kind)
        {
            fields.push_back(std::make_pair("solar", base::Value::num(body.solar)));
            return;
        }
        fields.push_back(std::make_pair("catalog", base::Value::str(body.catalog)));
        fields.push_back(std::make_pair("ident", base::Value::num(body.ident)));
        fields.push_back(std::make_pair("ra", num(body.ra)));
        fields.push_back(std::make_pair("dec", num(body.dec)));
        fields.push_back(std::make_pair("pm_ra", num(body.pmRa)));
        fields.push_back(std::make_pair("pm_dec", num(body.pmDec)));
        fields.push_back(std::make_pair("parallax", num(body.parallax)));
        fields.push_back(std::make_pair("radvel", num(body.radvel)));
    }

    void load(const base::Fields &fields) override
    {
        std::string name = base::text(fields, "name");
        if (base::field(fields, "solar"))
        {
            body.kind = astro::Body::Solar;
            body.solar = (long)base::number(fields, "solar");
        }
        else if (base::field(fields, "ra"))
        {
            body.kind = astro::Body::Star;
            body.catalog = base::text(fields, "catalog");
            body.ident = (long)base::number(fields, "ident");
            body.ra = base::number(fields, "ra");
            body.dec = base::number(fields, "dec");
            body.pmRa = base::number(fields, "pm_ra");
            body.pmDec = base::number(fields, "pm_dec");
            body.parallax = base::number(fields, "parallax");
            body.radvel = base::number(fields, "radvel");
        }
        else
        {
            if (const astro::Body *b = astro::catalogBody(name))
                body = *b;
            fromCatalog = true;
        }
        if (!fromCatalog)
            body.vmagnitude = base::number(fields, "vmagnitude");
        body.name = name;
    }

    astro::Body body;
    bool fromCatalog = false;
};

class Sight : public base::Object
{
public:
    const char *type() const override { return "Sight"; }

    void save(base::Fields &fields) const override
    {
        fields.push_back(std::make_pair("julianDate", num(jd)));
        fields.push_back(std::make_pair("assumedLatitude", num(lat)));
        fields.push_back(std::make_pair("assumedLongitude", num(lon)));
        fields.push_back(std::make_pair("heightOfEye", num(heightOfEye)));
        fields.push_back(std::make_pair("indexError", num(indexError)));
        fields.push_back(std::make_pair("temperature", num(temperature)));
        fields.push_back(std::make_pair("pressure", num(pressure)));
        fields.push_back(std::make_pair("sextantAltitude", num(hs)));
        fields.push_back(std::make_pair("limb", base::Value::num(limb)));
        fields.push_back(std::make_pair("celestialObject", base::Value::object(body.get())));
    }

    void load(const base::Fields &fields) override
    {
        jd = base::number(fields, "julianDate");
        lat = base::number(fields, "assumedLatitude");
        lon = base::number(fields, "assumedLongitude");
        heightOfEye = base::number(fields, "heightOfEye");
        indexError = base::number(fields, "indexError");
        temperature = base::number(fields, "temperature");
        pressure = base::number(fields, "pressure");
        hs = base::number(fields, "sextantAltitude");
        double l = base::number(fields, "limb");
        limb = std::isnan(l) ? 0 : (int)l;
        base::Ref<base::Object> o = base::object(fields, "celestialObject");
        body = base::Ref<CelestialObject>(dynamic_cast<CelestialObject *>(o.get()));
    }

    astro::SightData data() const
    {
        astro::SightData d;
        d.body = body ? &body->body : nullptr;
        d.jd = jd;
        d.lat = lat;
        d.lon = lon;
        d.heightOfEye = heightOfEye;
        d.indexError = indexError;
        d.temperature = temperature;
        d.pressure = pressure;
        d.hs = hs;
        d.limb = limb;
        return d;
    }

    double jd = NAN, lat = NAN, lon = NAN, heightOfEye = NAN, indexError = NAN;
    double temperature = NAN, pressure = NAN, hs = NAN;
    int limb = 0;
    base::Ref<CelestialObject> body;
};

/** SightGroup and Trip: a name (none until set) and a list kept in a base::Array. */
class NamedList : public base::Object
{
public:
    NamedList(const char *listField) : _listField(listField), list(new base::Array) {}

    void save(base::Fields &fields) const override
    {
        fields.push_back(std::make_pair("name", named ? base::Value::str(name) : base::Value()));
        fields.push_back(std::make_pair(_listField, base::Value::object(list.get())));
    }

    void load(const base::Fields &fields) override
    {
        const base::Value *v = base::field(fields, "name");
        named = v && base::Value::Text == v->kind;
        name = named ? v->text : std::string();
        base::Ref<base::Object> o = base::object(fields, _listField);
        if (base::Array *a = dynamic_cast<base::Array *>(o.get()))
            list = base::Ref<base::Array>(a);
    }

    void remove(const base::Object *o)
    {
        for (auto i = list->items.begin(); i != list->items.end(); ++i)
            if (base::equals(i->get(), o))
            {
                list->items.erase(i);
                return;
            }
    }

    jobject item(JNIEnv *env, int i) const
    {
        if (i < 0 || i >= (int)list->items.size())
        {
            base::throwNew(env, "java/lang/IndexOutOfBoundsException", std::to_string(i).c_str());
            return nullptr;
        }
        return base::toJava(env, list->items[i].get());
    }

    bool named = false;
    std::string name;
private:
    const char *_listField;
public:
    base::Ref<base::Array> list;
};

class SightGroup : public NamedList
{
public:
    SightGroup() : NamedList("sights") {}
    const char *type() const override { return "SightGroup"; }
};

class Trip : public NamedList
{
public:
    Trip() : NamedList("groups") {}
    const char *type() const override { return "Trip"; }
};

/** The shared standard catalog. */
base::Ref<Catalog> theCatalog;

/** A new CelestialObject of the catalog's body of that name, or null. */
CelestialObject *catalogObject(const std::string &name)
{
    const astro::Body *b = astro::catalogBody(name);
    if (!b)
        return nullptr;
    CelestialObject *o = new CelestialObject;
    o->body = *b;
    o->fromCatalog = true;
    return o;
}

/** A wrapper of a new object, which the wrapper then owns. */
jobject wrapNew(JNIEnv *env, base::Object *o)
{
    base::Ref<base::Object> ref(o);
    return base::toJava(env, o);
}

/** Attaches a new object, which the wrapper then owns. */
void attachNew(JNIEnv *env, jobject thiz, base::Object *o)
{
    base::Ref<base::Object> ref(o);
    base::attach(env, thiz, o);
}

} // namespace

#define JNI(type, cls, name) extern "C" JNIEXPORT type JNICALL Java_com_galvevik_celnav_##cls##_##name

extern "C" JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *)
{
    JNIEnv *env = nullptr;
    if (JNI_OK != vm->GetEnv((void **)&env, JNI_VERSION_1_6))
        return JNI_ERR;
    base::registerType(env, "CelestialCatalog", "com/galvevik/celnav/CelestialCatalog",
        []() -> base::Object * { return new Catalog; });
    base::registerType(env, "CelestialObject", "com/galvevik/celnav/CelestialObject",
        []() -> base::Object * { return new CelestialObject; });
    base::registerType(env, "Sight", "com/galvevik/celnav/Sight",
        []() -> base::Object * { return new Sight; });
    base::registerType(env, "SightGroup", "com/galvevik/celnav/SightGroup",
        []() -> base::Object * { return new SightGroup; });
    base::registerType(env, "Trip", "com/galvevik/celnav/Trip",
        []() -> base::Object * { return new Trip; });
    return JNI_VERSION_1_6;
}

// CelestialCatalog

JNI(jobject, CelestialCatalog, standardCatalog)(JNIEnv *env, jclass)
{
    if (!theCatalog)
        theCatalog = base::Ref<Catalog>(new Catalog);
    return base::toJava(env, theCatalog.get());
}

JNI(jobject, CelestialCatalog, object)(JNIEnv *env, jobject thiz, jstring name)
{
    if (!base::self<Catalog>(env, thiz) || !name)
        return nullptr;
    return wrapNew(env, catalogObject(base::toStd(env, name)));
}

// CelestialObject

#define BODY(env, thiz, fail) \
    base::Ref<CelestialObject> self = base::self<CelestialObject>(env, thiz); \
    if (!self) \
        return fail; \
    const astro::Body &body = self->body

JNI(jstring, CelestialObject, name)(JNIEnv *env, jobject thiz)
{
    BODY(env, thiz, nullptr);
    return base::toJava(env, body.name);
}

JNI(jboolean, CelestialObject, isAries)(JNIEnv *env, jobject thiz)
{
    BODY(env, thiz, JNI_FALSE);
    return astro::Body::Aries == body.kind;
}

JNI(jboolean, CelestialObject, isStar)(JNIEnv *env, jobject thiz)
{
    BODY(env, thiz, JNI_FALSE);
    return astro::Body::Star == body.kind;
}

JNI(jboolean, CelestialObject, isSolarObject)(JNIEnv *env, jobject thiz)
{
    BODY(env, thiz, JNI_FALSE);
    return astro::Body::Solar == body.kind;
}

JNI(jdouble, CelestialObject, vmagnitude)(JNIEnv *env, jobject thiz)
{
    BODY(env, thiz, NAN);
    return body.vmagnitude;
}

JNI(jobject, CelestialObject, position)(JNIEnv *env, jobject thiz, jdouble jd, jint ptype)
{
    BODY(env, thiz, nullptr);
    astro::Position p = astro::position(body, jd, ptype);
    return newResult(env, "com/galvevik/celnav/CelestialObject$Position",
        {{"dis", p.dis}, {"hp", p.hp}, {"sd", p.sd}, {"ha", p.ha}, {"dec", p.dec}});
}

JNI(jobject, CelestialObject, dayEvents)(JNIEnv *env, jobject thiz, jdouble jd, jdouble longitude,
    jdouble latitude)
{
    BODY(env, thiz, nullptr);
    astro::DayEvents e = astro::dayEvents(body, jd, longitude, latitude);
    return newResult(env, "com/galvevik/celnav/CelestialObject$DayEvents",
        {{"jd_pass", e.pass}, {"jd_rise", e.rise}, {"jd_set", e.set}});
}

JNI(jobject, CelestialObject, twilightEvents)(JNIEnv *env, jclass, jdouble jd, jdouble longitude,
    jdouble latitude)
{
    astro::TwilightEvents e = astro::twilightEvents(jd, longitude, latitude);
    return newResult(env, "com/galvevik/celnav/CelestialObject$TwilightEvents",
        {{"jd_morn_naut", e.mornNaut}, {"jd_morn_civil", e.mornCivil},
         {"jd_even_civil", e.evenCivil}, {"jd_even_naut", e.evenNaut}});
}

JNI(void, CelestialObject, _1ctor__Ljava_lang_String_2)(JNIEnv *env, jobject thiz, jstring name)
{
    CelestialObject *o = name ? catalogObject(base::toStd(env, name)) : nullptr;
    if (!o)
    {
        std::string msg = "unknown celestial object: " + (name ? base::toStd(env, name) : "null");
        base::throwNew(env, "java/lang/IllegalArgumentException", msg.c_str());
        return;
    }
    attachNew(env, thiz, o);
}

JNI(void, CelestialObject, _1ctor__Lcom_galvevik_celnav_CelestialObject_00024StarInfo_2)(
    JNIEnv *env, jobject thiz, jobject star)
{
    jclass cls = env->GetObjectClass(star);
    CelestialObject *o = new CelestialObject;
    astro::Body &b = o->body;
    b.kind = astro::Body::Star;
    b.name = getString(env, star, cls, "name");
    b.catalog = getString(env, star, cls, "catalog");
    b.ident = (long)env->GetLongField(star, env->GetFieldID(cls, "ident", "J"));
    b.ra = getDouble(env, star, cls, "ra");
    b.dec = getDouble(env, star, cls, "dec");
    b.pmRa = getDouble(env, star, cls, "pm_ra");
    b.pmDec = getDouble(env, star, cls, "pm_dec");
    b.vmagnitude = getDouble(env, star, cls, "vmagnitude");
    b.parallax = getDouble(env, star, cls, "parallax");
    b.radvel = getDouble(env, star, cls, "radvel");
    env->DeleteLocalRef(cls);
    attachNew(env, thiz, o);
}

JNI(void, CelestialObject, _1ctor__Lcom_galvevik_celnav_CelestialObject_00024SolarObjectInfo_2)(
    JNIEnv *env, jobject thiz, jobject solar)
{
    jclass cls = env->GetObjectClass(solar);
    CelestialObject *o = new CelestialObject;
    astro::Body &b = o->body;
    b.kind = astro::Body::Solar;
    b.name = getString(env, solar, cls, "name");
    b.solar = (long)env->GetLongField(solar, env->GetFieldID(cls, "ident", "J"));
    b.vmagnitude = getDouble(env, solar, cls, "vmagnitude");
    env->DeleteLocalRef(cls);
    attachNew(env, thiz, o);
}

JNI(jstring, CelestialObject, solarEphemeris)(JNIEnv *env, jclass)
{
    std::string path = astro::ephemerisPath();
    return path.empty() ? nullptr : base::toJava(env, path);
}

JNI(void, CelestialObject, setSolarEphemeris)(JNIEnv *env, jclass, jstring path)
{
    astro::loadEphemeris(path ? base::toStd(env, path) : std::string());
}

JNI(jdouble, CelestialObject, tai_1minus_1utc)(JNIEnv *, jclass)
{
    return astro::taiMinusUtc();
}

JNI(jdouble, CelestialObject, ut1_1minus_1utc)(JNIEnv *, jclass)
{
    return astro::ut1MinusUtc();
}

JNI(void, CelestialObject, set_1tai_1minus_1utc)(JNIEnv *, jclass, jdouble seconds)
{
    astro::setTaiMinusUtc(seconds);
}

JNI(void, CelestialObject, set_1ut1_1minus_1utc)(JNIEnv *, jclass, jdouble seconds)
{
    astro::setUt1MinusUtc(seconds);
}

// Sight

JNI(void, Sight, _1ctor)(JNIEnv *env, jobject thiz)
{
    attachNew(env, thiz, new Sight);
}

/** A number of the sight: its getter and setter. */
#define SIGHT_VALUE(getter, setter, member) \
JNI(jdouble, Sight, getter)(JNIEnv *env, jobject thiz) \
{ \
    base::Ref<Sight> s = base::self<Sight>(env, thiz); \
    return s ? s->member : NAN; \
} \
JNI(void, Sight, setter)(JNIEnv *env, jobject thiz, jdouble value) \
{ \
    if (base::Ref<Sight> s = base::self<Sight>(env, thiz)) \
        s->member = value; \
}

SIGHT_VALUE(assumedLatitude, setAssumedLatitude, lat)
SIGHT_VALUE(assumedLongitude, setAssumedLongitude, lon)
SIGHT_VALUE(heightOfEye, setHeightOfEye, heightOfEye)
SIGHT_VALUE(indexError, setIndexError, indexError)
SIGHT_VALUE(julianDate, setJulianDate, jd)
SIGHT_VALUE(pressure, setPressure, pressure)
SIGHT_VALUE(sextantAltitude, setSextantAltitude, hs)
SIGHT_VALUE(temperature, setTemperature, temperature)

JNI(jint, Sight, limb)(JNIEnv *env, jobject thiz)
{
    base::Ref<Sight> s = base::self<Sight>(env, thiz);
    return s ? s->limb : 0;
}

JNI(void, Sight, setLimb)(JNIEnv *env, jobject thiz, jint limb)
{
    if (base::Ref<Sight> s = base::self<Sight>(env, thiz))
        s->limb = limb;
}

JNI(jobject, Sight, celestialObject)(JNIEnv *env, jobject thiz)
{
    base::Ref<Sight> s = base::self<Sight>(env, thiz);
    return s ? base::toJava(env, s->body.get()) : nullptr;
}

JNI(void, Sight, setCelestialObject)(JNIEnv *env, jobject thiz, jobject celestialObject)
{
    base::Ref<Sight> s = base::self<Sight>(env, thiz);
    if (!s)
        return;
    base::Ref<base::Object> o = base::fromJava(env, celestialObject);
    s->body = base::Ref<CelestialObject>(dynamic_cast<CelestialObject *>(o.get()));
}

JNI(jobject, Sight, calculateCorrectedSextantAltitudes)(JNIEnv *env, jobject thiz)
{
    base::Ref<Sight> s = base::self<Sight>(env, thiz);
    if (!s)
        return nullptr;
    double Ha, Ho;
    astro::correctedAltitudes(s->data(), Ha, Ho);
    return newResult(env, "com/galvevik/celnav/Sight$CorrectedSextantAltitudes",
        {{"Ho", Ho}, {"Ha", Ha}});
}

JNI(jobject, Sight, calculateAssumedGeocentricPosition)(JNIEnv *env, jobject thiz)
{
    base::Ref<Sight> s = base::self<Sight>(env, thiz);
    if (!s)
        return nullptr;
    double Hc, Zn;
    astro::assumedPosition(s->data(), Hc, Zn);
    return newResult(env, "com/galvevik/celnav/Sight$AssumedGeocentricPosition",
        {{"Hc", Hc}, {"Zn", Zn}});
}

JNI(jobject, Sight, calculateIntercept)(JNIEnv *env, jobject thiz)
{
    base::Ref<Sight> s = base::self<Sight>(env, thiz);
    if (!s)
        return nullptr;
    double DH, Zn;
    astro::intercept(s->data(), DH, Zn);
    return newResult(env, "com/galvevik/celnav/Sight$Intercept",
        {{"DH", DH}, {"Zn", Zn}});
}

// SightGroup and Trip: the same calls on their names and lists.

#define NAMED_LIST(cls, ADD, REMOVE, ITEM, COUNT, ITEMS) \
JNI(void, cls, _1ctor)(JNIEnv *env, jobject thiz) \
{ \
    attachNew(env, thiz, new cls); \
} \
JNI(jstring, cls, name)(JNIEnv *env, jobject thiz) \
{ \
    base::Ref<cls> self = base::self<cls>(env, thiz); \
    return self ? optString(env, self->named, self->name) : nullptr; \
} \
JNI(void, cls, setName)(JNIEnv *env, jobject thiz, jstring name) \
{ \
    if (base::Ref<cls> self = base::self<cls>(env, thiz)) \
    { \
        self->named = nullptr != name; \
        self->name = name ? base::toStd(env, name) : std::string(); \
    } \
} \
JNI(void, cls, ADD)(JNIEnv *env, jobject thiz, jobject o) \
{ \
    if (base::Ref<cls> self = base::self<cls>(env, thiz)) \
        self->list->items.push_back(base::fromJava(env, o)); \
} \
JNI(void, cls, REMOVE)(JNIEnv *env, jobject thiz, jobject o) \
{ \
    if (base::Ref<cls> self = base::self<cls>(env, thiz)) \
        self->remove(base::fromJava(env, o).get()); \
} \
JNI(jobject, cls, ITEM)(JNIEnv *env, jobject thiz, jint i) \
{ \
    base::Ref<cls> self = base::self<cls>(env, thiz); \
    return self ? self->item(env, i) : nullptr; \
} \
JNI(jint, cls, COUNT)(JNIEnv *env, jobject thiz) \
{ \
    base::Ref<cls> self = base::self<cls>(env, thiz); \
    return self ? (jint)self->list->items.size() : 0; \
} \
JNI(jobject, cls, ITEMS)(JNIEnv *env, jobject thiz) \
{ \
    base::Ref<cls> self = base::self<cls>(env, thiz); \
    return self ? base::toJava(env, self->list.get()) : nullptr; \
}

NAMED_LIST(SightGroup, addSight, removeSight, sight, sightCount, sights)
NAMED_LIST(Trip, addSightGroup, removeSightGroup, sightGroup, sightGroupCount, sightGroups)

JNI(jobject, SightGroup, calculateFix)(JNIEnv *env, jobject thiz)
{
    base::Ref<SightGroup> group = base::self<SightGroup>(env, thiz);
    if (!group)
        return nullptr;
    std::vector<astro::Lop> lops;
    for (const base::Ref<base::Object> &o : group->list->items)
    {
        const Sight *s = dynamic_cast<const Sight *>(o.get());
        if (!s)
            continue;
        astro::Lop lop;
        astro::intercept(s->data(), lop.DH, lop.Zn);
        if (std::isnan(lop.DH) || std::isnan(lop.Zn))
            continue;
        lop.lat = s->lat;
        lop.lon = s->lon;
        lops.push_back(lop);
    }
    double lat, lon;
    astro::fix(lops, lat, lon);
    return newResult(env, "com/galvevik/celnav/SightGroup$Fix",
        {{"lon", lon}, {"lat", lat}});
}
