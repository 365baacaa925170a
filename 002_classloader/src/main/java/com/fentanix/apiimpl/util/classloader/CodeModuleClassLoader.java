package com.fentanix.apiimpl.util.classloader;

import com.fentanix.api.core.Connection;
import com.fentanix.api.core.ContentTransfer;
import com.fentanix.api.exception.EngineRuntimeException;
import com.fentanix.api.exception.ExceptionCode;
import com.fentanix.api.util.Id;
import com.fentanix.apiimpl.util.ApiToEngineBridge;
import com.fentanix.apiimpl.util.BaseLogger;
import com.fentanix.apiimpl.util.CacheEntry;
import com.fentanix.apiimpl.util.ConcurrentCache;
import com.fentanix.apiimpl.util.ConfigValueLookup;
import com.fentanix.apiimpl.util.SubSystem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Classloader for Code Module code. It loads classes and resources from the content elements
 * of a Code Module, from a collection of JAR/ZIP URLs (JBOJ), or from class resources of the
 * parent classloader, depending on how the instance was obtained. On the server, instances are
 * cached by their parameters.
 */
public class CodeModuleClassLoader extends ClassLoader {
    private static final URL[] EMPTY_URL_ARRAY = new URL[0];

    private static final BaseLogger logger = BaseLogger.getBaseLogger(CodeModuleClassLoader.class, SubSystem.CodeModule);

    /** the classloader that loaded CodeModuleClassLoader, aka API classloader */
    private static final ClassLoader apiClassLoader = CodeModuleClassLoader.class.getClassLoader();

    /** the engine classloader or null */
    private static final ClassLoader engineClassLoader = ApiToEngineBridge.getEngineClassLoader();

    /** our parent classloader in this instance; may be apiClassLoader or engineClassLoader */
    private ClassLoader parentClassLoader;

    /** 
     * maximum number of CMCL instances to cache 
     * set via com.fentanix.engine.cmcl.cachesize, default 99
     */
    private static final int MAX_CACHE_ENTRIES;
    
    /** 
     * skip content element classes larger than this in bytes
     * set via com.fentanix.engine.cmcl.maxclasssize, default 200000
     */
    private static final int MAX_CLASS_SIZE;
    
    /** default cache TTL in seconds */
    private static final int DEFAULT_CACHE_EXPIRY_SECONDS = 24 * 60 * 60;

    /** name of itme in GCD for cache TTL */
    private static final String GCD_CACHE_CONFIG_ITEM_TTL = "CodeModuleCacheEntryTTL";
    
    /** name of class in GCD for cache TTL */
    private static final String GCD_CACHE_CONFIG_CLASS_NAME = "ServerCacheConfiguration";

    /** cache of instances of this class; is null if cache has been disabled */
    private static ConcurrentCache clInstances;

    /** last twiddle time in milliseconds */
    private static long lastTwiddle;

    /** period (in ms) between twiddles, which refresh the cache ttl from the GCD */
    private static final long TIME_TWEEN_TWIDDLES = 50*1000L;

    static {
        // Static initializers run in textual order, so logger, apiClassLoader and
        // engineClassLoader are already set when this block runs. Moving this block above those
        // declarations would make it see nulls.
        if (logger.isSummaryTraceEnabled()) {
            logger.traceSummary("CMCL ENGINE classloader: 0x" + Integer.toHexString(System.identityHashCode(engineClassLoader)) + " " + engineClassLoader);
            {
                ClassLoader parent = engineClassLoader;
                // The assignment inside the condition steps to the next parent before logging. The
                // loop ends at the bootstrap loader, whose getParent is null.
                while (parent != null && (parent = parent.getParent()) != null) {
                    logger.traceSummary("CMCL ENGINE    parentCL: 0x" + Integer.toHexString(System.identityHashCode(parent)) + " " + parent);
                }
            }
            logger.traceSummary("CMCL    API classloader: 0x" + Integer.toHexString(System.identityHashCode(apiClassLoader)) + " " + apiClassLoader);
            {
                ClassLoader parent = apiClassLoader;
                while (parent != null && (parent = parent.getParent()) != null) {
                    logger.traceSummary("CMCL    API    parentCL: 0x" + Integer.toHexString(System.identityHashCode(parent)) + " " + parent);
                }
            }
        }
        MAX_CACHE_ENTRIES = ConfigValueLookup.getValueAsInt("com.fentanix.engine.cmcl.cachesize", 99);
        MAX_CLASS_SIZE = ConfigValueLookup.getValueAsInt("com.fentanix.engine.cmcl.maxclasssize", 200*1000);   

        // only a server gets the cache; its TTL starts out from the GCD and is
        // refreshed from the GCD later by twiddleCache()
        boolean svr = (engineClassLoader != null);
        int cacheTTL = DEFAULT_CACHE_EXPIRY_SECONDS;
        if (svr) {
            // The GCD value overrides the 24-hour default. With no engine (client side) there is
            // no cache, and every getInstance call builds a new loader and, for a Code Module, a
            // new TOC.
            cacheTTL = ApiToEngineBridge.getGCDValue( GCD_CACHE_CONFIG_CLASS_NAME, 
                                                       GCD_CACHE_CONFIG_ITEM_TTL, 
                                                       DEFAULT_CACHE_EXPIRY_SECONDS, 
                                                       null 
                                                      );           
            clInstances = new ConcurrentCache(false, cacheTTL, MAX_CACHE_ENTRIES, 
                                              null, "CodeModule ClassLoader Cache", true);
        } else {
            clInstances = null;
        }
        
        if (logger.isSummaryTraceEnabled()) {
            logger.traceSummary("CMCL CACHE (server="+svr+"): 0x" + Integer.toHexString(System.identityHashCode(clInstances)) + " " + clInstances);
            if (clInstances != null) {
                logger.traceSummary("CMCL CACHE ttl " + cacheTTL + " seconds, max entries " +MAX_CACHE_ENTRIES);   
            }
            logger.traceSummary("CMCL max class size " + MAX_CLASS_SIZE);
        }
        lastTwiddle = 0;
        
        // non-delegated packages
        nonDelegatedPackages = new TreeSet<String>();
        yesDelegatedPackages = new TreeSet<String>();
        // The default "!" makes the package of the custom class named at getInstance
        // non-delegated. It has no effect for Code Module or JBOJ instances, because they have no
        // such class name.
        String commaList = ConfigValueLookup.getValue("com.fentanix.engine.cmcl.ndps", "!");  // default w/ bang
        // The qualified name is required here because these static finals are declared below this
        // block, and Java forbids reading a static field by its simple name before its textual
        // declaration. Assigning it by simple name, as the line above does, is allowed.
        Util.parsePackageNamesToCollection(commaList, CodeModuleClassLoader.nonDelegatedPackages);
        ndpHasBang = CodeModuleClassLoader.nonDelegatedPackages.contains("!");
        if (logger.isSummaryTraceEnabled()) {
            logger.traceSummary("CMCL non-delegated packages: "+CodeModuleClassLoader.nonDelegatedPackages.size()+" " + CodeModuleClassLoader.nonDelegatedPackages);
        }
       
        // yes-delegated packages
        commaList = ConfigValueLookup.getValue("com.fentanix.engine.cmcl.ydps", "com.fentanix.api,com.fentanix.apiimpl,com.fentanix.engine");
        Util.parsePackageNamesToCollection(commaList, CodeModuleClassLoader.yesDelegatedPackages);
        if (logger.isSummaryTraceEnabled()) {
            logger.traceSummary("CMCL yes-delegated packages: "+CodeModuleClassLoader.yesDelegatedPackages.size()+" " + CodeModuleClassLoader.yesDelegatedPackages);  
        }
       
    }
    
    /** 
     * determine which parent classloader to use 
     * @param pcl the suggested parent classloader or null
     * @return suggested parent if non-null, else engine classloader if non-null, else API classloader
     */
    private static ClassLoader getParentClassloader(ClassLoader pcl) {
        if (pcl != null) { return pcl;}
        if (engineClassLoader != null) { return engineClassLoader; }
        return apiClassLoader;    
    }

    /**
     * Refresh the cache TTL from the GCD
     * @param payAttentionToTime if true, pay attention to TIME_TWEEN_TWIDDLES
     */
    private static final void twiddleCache(boolean payAttentionToTime) {
        if (clInstances == null) { return; }
        long now = System.currentTimeMillis();
        // lastTwiddle starts at 0, so the first timed call always goes through. After that, a
        // cache hit rereads the GCD at most once per 50 seconds.
        if (payAttentionToTime && (now - lastTwiddle) < TIME_TWEEN_TWIDDLES) { return; }
        lastTwiddle = now;
        int currentTTL = clInstances.getTTL();
        // The current TTL is passed as the default, so a missing GCD value leaves the TTL
        // unchanged.
        int newTTL = ApiToEngineBridge.getGCDValue( GCD_CACHE_CONFIG_CLASS_NAME, 
                                                   GCD_CACHE_CONFIG_ITEM_TTL, 
                                                   currentTTL, 
                                                   null 
                                                  );  
        if (currentTTL != newTTL) {
            clInstances.setTTL(newTTL);
            // not doing max
            logger.traceSummary("CMCL CACHE ttl " + newTTL + " seconds, was " + currentTTL);
        }
    }
    
    /** instance counter for cache hits, etc */
    private int instantiationCount = 0;
    
    /** number of class instances loaded */
    private int classesLoaded = 0;
    
    /** Code Module table of contents which points directly to class elements and to JAR/ZIP elements already wrapped */
    private List<CodeModuleToCItem> cmTOC = null;
    
    /** for recognizing recursive definitions */
    private int defineClassDepth = 0;

    /** operation object store; will be null if there's none */
    private final Id osId;
    
    /** Code Module ID, e.g. if loading class from a "real" Code Module element; null in some cases */
    private final Id cmId;
    
    /** if true, look for classes in the parent classloader first */
    private final boolean doParentFirstForClasses;
    
    /** if true, look for resources in the parent classloader first */
    private final boolean doParentFirstForResources;

    /** the APIC connection instance to fetch Code Module elements; null if there is no Code Module to use */
    private final Connection connection;

    /** a class loader constructed from the JBOJ collection, or null if no JBOJ */
    private final URLClassLoader jbojClassLoader;
    
    /** augmented white list class names, which may be loaded even from yes-delegated packages; null if none */
    private final Set<String> augmentedWhiteListClassnames;

    /** flat cache key, just in case we want to see it */
    private String cacheKey;

    @Override public String toString() {
        // cacheKey is set once in the constructor, so the cached string stays accurate.
        if (toString == null) {
            toString = simpleName + ":" + cacheKey;
        }
        return toString;
    }

    /**
     * private constructor; should not be called except from getInstance()
     * @param cacheKey the flat string cache key constructed by getInstance()
     * @param osId may be null if not using a Code Module
     * @param cmId may be null
     * @param className may be null
     * @param jboj may be null unless using a JBOJ
     * @param augmentedWhiteList if non-null it will be combined with the white list; might not actually augment anything
     * @param doParentFirstForClasses if true, look for classes in parent classloader first
     * @param doParentFirstForResources if true, look for resources in parent classloader first
     * @param connection may be null if not using a full Code Module
     * @param parentClassLoader may be null
     */
    private CodeModuleClassLoader(String cacheKey, Id osId, Id cmId, String className, 
                                    Collection<URL> jboj, 
                                    Collection<String> augmentedWhiteList,
                                    boolean doParentFirstForClasses, 
                                    boolean doParentFirstForResources, 
                                    Connection connection, ClassLoader parentClassLoader) {
        // The same resolution is applied to the super parent and to parentClassLoader, so both
        // always name the same loader.
        super(getParentClassloader(parentClassLoader));
        this.cacheKey = cacheKey;
        this.parentClassLoader = getParentClassloader(parentClassLoader);
        this.osId = osId;
        this.cmId = cmId;
        this.nonCodeModuleClassName = className;
        if (nonCodeModuleClassName != null) {
            // The package of the custom class is recorded once here and used by the "!" rule in
            // isNonDelegatedPackageClass.
            this.bangPackageName = Util.getPackageName(nonCodeModuleClassName);
        }
        if (jboj != null && jboj.size() > 0) {
            // Each URL is opened once here, so an unreadable JAR fails now. The exception leaves
            // the constructor before the instance is built, so getInstance caches nothing for this
            // key.
            checkCanReadJboj(jboj);
            URL[] jbojUrls = jboj.toArray(EMPTY_URL_ARRAY);
            // This URL loader is used only as a source of resources. Classes found through it are
            // defined in this loader, not in it.
            jbojClassLoader = URLClassLoader.newInstance(jbojUrls, DummyClassLoader.INSTANCE);
        } else {
            jbojClassLoader = null;
        }
        if (augmentedWhiteList != null && augmentedWhiteList.size() > 0) {
            augmentedWhiteListClassnames = new HashSet<String>();
            augmentedWhiteListClassnames.addAll(augmentedWhiteList);
        } else {
            augmentedWhiteListClassnames = null;
        }
        this.doParentFirstForClasses = doParentFirstForClasses;
        this.doParentFirstForResources = doParentFirstForResources;
        this.connection = connection;
        // The TOC is built once, here, and only when a Code Module id was given. Code that reads
        // cmTOC elsewhere relies on hasCodeModule() being true.
        if (hasCodeModule()) {
            cmTOC = CodeModuleToCItem.populateTOC(osId, cmId, connection);
        }
        if (logger.isDetailTraceEnabled()) {
            logger.traceDetail("CMCL constructed 0x" + Integer.toHexString(System.identityHashCode(this)) +" "+ this);
        }
    }
   
    /**
     * Check that we can read the JBOJ now rather than fail later. An exception is thrown if
     * we cannot do this.
     * @param jboj
     */
   private void checkCanReadJboj(Collection<URL> jboj) {
       Iterator<URL> it = jboj.iterator();
       while(it.hasNext()) {
           URL u = it.next();
           try {
              InputStream is = u.openStream();
              is.close();
           } catch (IOException e) {
               throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null);
           }
       }
   }

      /** cached result of toString */
    private String toString = null;
   
    /** simple short name */
    private static final String simpleName = CodeModuleClassLoader.class.getSimpleName();

    /**
     * Get an instance of the classloader for a specific Code Module.
     * @param osId the OS that owns the Code Module
     * @param cmId a code module id
     * @param doParentFirstForClasses true if classloader search for classes should look in the parent first
     * @param doParentFirstForResources true if classloader search for resources should look in the parent first
     * @param conn the connection used to fetch the Code Module
     * @param parentClassLoader the parent classloader, may be null
     * @return Returns a classloader suitable for loading classes from the given Code Module.
     */
    public static final ClassLoader getInstance( Id osId, Id cmId, 
                                                  boolean doParentFirstForClasses, 
                                                  boolean doParentFirstForResources,
                                                  Connection conn, ClassLoader parentClassLoader) {
        return getInstance(osId, cmId, conn, 
                           null, null, null, 
                           doParentFirstForClasses, doParentFirstForResources, parentClassLoader);
    }
    
    /**
     * Get an instance of the classloader for a specific custom class.
     * @param fullCustomClassName 
     * @param doParentFirstForClasses true if classloader search for classes should look in the parent first
     * @param doParentFirstForResources true if classloader search for resources should look in the parent first
     * @param pcl the parent classloader, may be null
     * @return Returns a classloader suitable for loading the given class.
     */
    public static final ClassLoader getInstance( String fullCustomClassName, 
                                                  boolean doParentFirstForClasses, 
                                                  boolean doParentFirstForResources,
                                                  ClassLoader pcl) {
        // getParentClassloader returns a non-null argument unchanged, so resolving here and again
        // later yields the same loader.
        ClassLoader cmcl = getInstance(null, null, null,
                fullCustomClassName,
                null,
                null, 
                doParentFirstForClasses, doParentFirstForResources, getParentClassloader(pcl));
        return cmcl;
    }
   
     /**
      * Get an instance of the classloader for a JBOJ or any other collection of jar/zip file URLs.
      * @param jboj may be null
      * @param augmentedWhiteList class names that may be loaded even from yes-delegated packages; may be null
      * @param doParentFirstForClasses true if classloader search for classes should look in the parent first
      * @param doParentFirstForResources true if classloader search for resources should look in the parent first
      * @param pcl the parent classloader, may be null
      * @return Returns a classloader suitable for loading classes from the given URLs.
      */
     public static final ClassLoader getInstance( Collection<URL> jboj, 
             Collection<String> augmentedWhiteList,
             boolean doParentFirstForClasses, 
             boolean doParentFirstForResources,
             ClassLoader pcl) {
         ClassLoader cmcl = getInstance(null, null, null,
                 null,
                 jboj,
                 augmentedWhiteList, 
                 doParentFirstForClasses, doParentFirstForResources, getParentClassloader(pcl));
         return cmcl;
     }
    
    /**
     * Get an instance of the classloader for a specific Code Module.
     * Takes care of finding & creating a potentially cached instance.
     * @param osId the OS that owns the Code Module
     * @param cmId a code module id
     * @param connection the connection used to fetch the Code Module
     * @param doParentFirstForClasses true if classloader search for classes should look in the parent first
     * @param doParentFirstForResources true if classloader search for resources should look in the parent first
     * @param parentClassLoader the parent classloader, may be null
     * @return Returns a classloader suitable for loading classes from the given Code Module.
     */
    public static final ClassLoader getInstance( Id osId, Id cmId, Connection connection, 
                                                 boolean doParentFirstForClasses, 
                                                 boolean doParentFirstForResources,
                                                 ClassLoader parentClassLoader) {
        return getInstance(osId, cmId, connection,
                           null,
                           null,
                           null, 
                           doParentFirstForClasses, doParentFirstForResources, parentClassLoader);
    }

    /**
     * Get an instance of the classloader. 
     * Takes care of finding a potentially cached instance.
     * This is the underlying implementation factory method.
     * @param osId the OS that owns the Code Module, may be null
     * @param cmId a code module id, may be null
     * @param connection may be null if using custom classes/jboj
     * @param className may be null
     * @param jboj may be null unless using a JBOJ
     * @param augmentedWhiteList may be null
     * @param doParentFirstForClasses true if classloader search for classes should look in the parent first
     * @param doParentFirstForResources true if classloader search for resources should look in the parent first
     * @param parentClassLoader the parent classloader, may be null
     * @return Returns a classloader for the given parameters.
     */
    private static final ClassLoader getInstance(Id osId, Id cmId, 
                                                 Connection connection, 
                                                 String className,
                                                 Collection<URL> jboj,
                                                 Collection<String> augmentedWhiteList,
                                                 boolean doParentFirstForClasses, 
                                                 boolean doParentFirstForResources,
                                                 ClassLoader parentClassLoader) {
        if (logger.isDetailTraceEnabled()) {
            logger.traceDetail("CMCL classloader for osId="+osId+", cmId="+cmId+", className="+className+
                               ", jboj=0x"+Integer.toHexString(System.identityHashCode(jboj))+
                               ", awl=0x"+Integer.toHexString(System.identityHashCode(augmentedWhiteList))+
                               ", PFc="+doParentFirstForClasses+", PFr="+doParentFirstForResources+
                               ", "+connection+", parent=0x"+Integer.toHexString(System.identityHashCode(parentClassLoader))+" "+parentClassLoader);
        } 
        
        CodeModuleClassLoader cmcl = null;
        // The key uses the resolved parent, so a null parent and an explicit engine or API loader
        // that it would resolve to share one cache entry. Any parameter left out of the key would
        // let callers with different settings share the same loader.
        String key = CMCLCacheEntry.makeKey(osId, cmId, className, 
                                            jboj, augmentedWhiteList, 
                                            doParentFirstForClasses, doParentFirstForResources, 
                                            getParentClassloader(parentClassLoader));
        
        CacheEntry entry = null;
        // Without a cache the lookup is skipped, and the miss branch runs every time.
        if (clInstances != null) {
            entry = clInstances.find(key);
        }
        
        if (entry == null) {
           // A cache miss always rereads the TTL, because a new loader is about to be built
           // anyway. Only hits are throttled.
           twiddleCache(false);
           cmcl = new CodeModuleClassLoader(key, osId, cmId, className, 
                                            jboj, augmentedWhiteList, 
                                            doParentFirstForClasses, doParentFirstForResources, 
                                            connection, parentClassLoader);
           if (logger.isDetailTraceEnabled()) {
                if (jboj != null) {
                    for(URL url : jboj){
                        logger.traceDetail("CMCL jboj url="+url);
                    }
                } 
                if (augmentedWhiteList != null) {
                    for(String awlItem : augmentedWhiteList){
                        logger.traceDetail("CMCL awl item="+awlItem);
                    }
                }
           }
           if (clInstances != null) {
               // The entry is added only after the constructor succeeds, so a failed construction
               // never leaves a half-built loader in the cache.
               entry = new CMCLCacheEntry(cmcl, key);
               clInstances.add(entry);
               if (logger.isDetailTraceEnabled()) { 
                   logger.traceDetail("CMCL cache size is now " + clInstances.size() + " of " + clInstances.getMaxEntries() );
               }
           }
        } else {
           twiddleCache(true);
           cmcl = ((CodeModuleClassLoader)entry.getValue());
           if (logger.isDetailTraceEnabled()) {
               logger.traceDetail("cached CMCL found; reusing "+cmcl+ " IC=" + ++cmcl.instantiationCount);
               logger.traceDetail("CMCL cache size is now " + clInstances.size() + " of " + clInstances.getMaxEntries() );
            }
        }

        return cmcl;
    }

    /** true if this instance loads classes from a Code Module */
    private final boolean hasCodeModule() {
        return (cmId != null);
    }
    
    /**
     * Load and define the class from the Code Module, from the JBOJ, or from the parent's class resources.
     * 
     * @param name Name of the class to load
     * @return Class  the Class which was found.
     * @throws ClassNotFoundException if the class is not to be or cannot be loaded here
     */
    private Class<?> loadClassFromSomewhere(String name) throws ClassNotFoundException {
        // java/javax classes are never loaded here
        if (name.startsWith("java.") || name.startsWith("javax.")) {
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL avoiding java/javax class " + name);
            }
            // The thrown exception lets loadClassCounted fall back to the parent in child-first
            // mode. defineClass also rejects names starting with "java." with a SecurityException.
            throw new ClassNotFoundException(name);
        } 
       
        boolean isOnAWL = (augmentedWhiteListClassnames != null && augmentedWhiteListClassnames.contains(name));
        if (isOnAWL && logger.isDetailTraceEnabled()) {
            traceDetailAtDepth(loadClassDepth, "CMCL AWL contains "+name);
        }
        
        // yes-delegated package classes are left to the parent unless they are on the AWL
        if (isYesDelegatedPackageClass(name) && !isOnAWL) {
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL avoiding yes-delegated package class " + name);
            }
            // The augmented white list is the only way to define a yes-delegated class here. With
            // the default list, classes under com.fentanix.api, com.fentanix.apiimpl and
            // com.fentanix.engine go to the parent.
            throw new ClassNotFoundException(name);
        }
        
        // A Code Module, when present, is the only source this loader searches. JBOJ and
        // non-delegated package lookups are not reached, and a miss ends in
        // ClassNotFoundException.
        if (hasCodeModule() ) {
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL searching in CodeModule for class " + name);
            }
            return loadClassFromCodeModule(name);      
        }
        
        if (jbojClassLoader != null) {
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL searching in JBOJ for class " + name);
            }
            try {
                return loadClassFromClassLoaderResource(jbojClassLoader, name);
            } catch (ClassNotFoundException e) {
                if (logger.isDetailTraceEnabled()) {
                    traceDetailAtDepth(loadClassDepth, "CMCL JBOJ search failed, searching via parents " + name);
                }
                // A JBOJ miss still defines the class in this loader from the parent's class file
                // resource. The result is a separate Class object from any copy the parent itself
                // loads. A miss there too ends in ClassNotFoundException.
                return loadClassFromClassLoaderResource(parentClassLoader, name);
            }
        }
        
        // non-delegated package classes are defined here from the parent's class resources
        if (isNonDelegatedPackageClass(name)) {
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL searching non-delegated package class " + name);
            }
            // Like the JBOJ fallback, this defines the parent's own class file in this loader.
            // That gives the class a separate identity from the one the parent would produce.
            return loadClassFromClassLoaderResource(parentClassLoader, name);
        }
 
        if (logger.isDetailTraceEnabled()) {
            traceDetailAtDepth(loadClassDepth, "CMCL avoiding default-delegated package class " + name);
        }
        // Classes in no configured package are not defined here, because the parent is their only
        // source.
        throw new ClassNotFoundException(name);     
    }
   
    /**
     * Load class from the Code Module identified when this instance was constructed.
     * @param name Name of the class to load
     * @return Class
     * @throws ClassNotFoundException
     */
    private Class<?> loadClassFromCodeModule(String name) throws ClassNotFoundException {
        if (!hasCodeModule()) {
            throw new ClassNotFoundException(name);
        }
        
        Class rawClass = null;
        
        // the TOC is already wrapped up so all we have to do here is search for the name
        Iterator<CodeModuleToCItem> it = cmTOC.iterator();
        while(it.hasNext()) {
            CodeModuleToCItem tocItem = it.next();
            // Items are searched in TOC order, and the first element that defines the name wins.
            if (tocItem.isClassElement()) {
                rawClass = getRawClassFromClassElement(tocItem, name);
                if (rawClass != null) {
                    return rawClass;
                }
            } else if (tocItem.isJarZipElement()) {
                rawClass = getRawClassFromJarZipElement(tocItem, name);
                if (rawClass != null) {
                    return rawClass;
                }
            }
        }
        throw new ClassNotFoundException(name);
    }
   
    /**
     * Load a class from the class resources of the given classloader and define it in this classloader.
     * @param cl Classloader to search from
     * @param name Name of the class to load
     * @return Class
     * @throws ClassNotFoundException
     */
   private Class<?> loadClassFromClassLoaderResource(ClassLoader cl, String name) throws ClassNotFoundException {
       String resourceName = classNameToResourcePath(name);
       URL url = cl.getResource(resourceName);
       if (url == null) {
           if (logger.isDetailTraceEnabled()) {
               traceDetailAtDepth(loadClassDepth, "CMCL did not find class as resource: " + name);
           }
           throw new ClassNotFoundException(name);
       }
       if (logger.isDetailTraceEnabled()) {
           traceDetailAtDepth(loadClassDepth, "CMCL found class as resource: " + name + " is " + url);
       }
       InputStream is;
       try {
           is = url.openStream();
       } catch (IOException e) {
           logger.error("Trying to open for " +url+ " as a resource stream, got exception: " + e.getMessage());
           throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null); 
       }
       
       byte[] classBytes;
       try {
           classBytes = obtainInputStreamBytes(is);
           is.close();
       } catch (IOException e) {
           logger.error("Trying to read class bytes from " +url+ " as a resource stream, got exception: " + e.getMessage());
           throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null); 
       }
       
       Class rawDefinedClass = definePackageThenClass("resource", name, classBytes);
       return rawDefinedClass;
   }
   
   /**
    * define the package if needed and then the class for the given bytes.
    * @param loggingTag tag shown in traces
    * @param name of the class
    * @param classBytes the class bytes
    * @return non-null class or exception
    * @throws ClassFormatError if the package or class has a problem
    */
   private Class<?> definePackageThenClass(String loggingTag, String name, byte[] classBytes) throws ClassFormatError {
       // define the package first if this classloader does not know it yet
       int lastDotAt = name.lastIndexOf("."); 
       Package pkg = null;
       // A class in the default package has no dot, so no package is defined for it. A name
       // starting with a dot is treated the same way.
       if (lastDotAt > 0) {
            String packageName = name.substring(0, lastDotAt); 
            pkg = getPackage(packageName);
            if (pkg == null) {
                if (logger.isDetailTraceEnabled()) {
                    traceDetailAtDepth(loadClassDepth, "CMCL defining package named " + packageName);
                }
                // The package is defined with no spec, implementation or seal data, so it is
                // unsealed and its version queries return null.
                pkg = definePackage(packageName, null, null, null, null, null, null, null); 
            }
       } 

      if (logger.isDetailTraceEnabled()) {
            traceDetailAtDepth(loadClassDepth, "CMCL ["+loggingTag+"] defining class: " + name);
       }
       Class<?> rawDefinedClass = defineClass(name, classBytes, 0, classBytes.length);                  
       if (logger.isDetailTraceEnabled()) {
            traceDetailAtDepth(loadClassDepth, "CMCL ["+loggingTag+"] defined  class: " + name + "; Package " + pkg);
       }
       return rawDefinedClass;   
   }
   
   /** 
    * read a class file into an array of bytes; does not close!
    * @param is
    * @return class byte array
    * @throws IOException 
    */
   private byte[] obtainInputStreamBytes(InputStream is) throws IOException {
       ByteArrayOutputStream baos = new ByteArrayOutputStream(50*1000);
       byte[] buf = new byte[1000];
       int n;
       // Reading stops when read returns 0 or -1. The stream is left open for the caller to close.
       while ((n = is.read(buf)) > 0) {
            baos.write(buf, 0, n);
       }
       return baos.toByteArray();
   }
    
    /**
     * Load the raw (byte[]) content of a Content Element which contains a class for this instance
     * and use that to construct a Class instance.
     * This can fail (return null, throw EngineRuntime) if the content has not been set
     * or has been set with bad data.
     * @param tocItem a Content Element TOC item
     * @param name the name o the Java class sought
     * @return Class instance or null
     */
    private Class getRawClassFromClassElement(CodeModuleToCItem tocItem, String name) {
        
        if (logger.isDetailTraceEnabled()) {
            traceDetailAtDepth(loadClassDepth, "CMCL search for "+name+" in content element "+tocItem);
        }
        
        if (tocItem.isClassAlreadyLoadedInJVM()) {
            // Once an element has defined its class, it is skipped for all later names.
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL class for this content element has already been loaded; skipping "+tocItem);
            }
            return null;
        }
        
        if (tocItem.isFunky()) {
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL this content element is already marked funky; skipping "+tocItem);
            }
            return null;
        }
        
        // Defining a class can make the JVM load its superclass or interfaces through this loader.
        // That search can reach this same element again, and it must be skipped rather than
        // defined a second time.
        if (tocItem.isClassBeingDefined()) {
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL class for this content element is actively being defined; skipping "+tocItem);
            }
            return null;
        }
        
        byte[] classBytes = obtainElementBytes(tocItem, name);
        if (classBytes == null) {
            return null;
        }

        Class rawDefinedClass = null;
        try {
            // The in-definition flag and depth counter are both reset in the finally block, on
            // success and on every error path alike.
            tocItem.setClassIsBeingDefined(true);
            defineClassDepth++; // track nested defines
            rawDefinedClass = definePackageThenClass("ToCitem", name, classBytes);
            tocItem.setRawBytes(null); // save space
            // mark the item so its class is not defined again
            tocItem.setClassAlreadyLoadedInJVM(true);
            return rawDefinedClass;
        } catch (NoClassDefFoundError e) {
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL A class other than "+name+" was found in "+tocItem+" (not unusual)");
            }
            return null;
        } catch (ClassCircularityError e) {
            // Depth above 1 means this define was triggered while an outer define was running, for
            // example while resolving a superclass. Only the outermost failure marks the element
            // funky, so the element is skipped by later searches (see the isFunky check).
            if (defineClassDepth > 1) {
                // a circularity below the outermost define is tolerated
                String cfeWarning = "Ignoring unusual but legal class circularity (depth "+defineClassDepth+") " + tocItem + ": " + e;
                logger.traceSummary(cfeWarning);
                logger.warn(cfeWarning);   
                return null;
            } else {
                Object[] args = { name, tocItem.getElementNumber() + "" };
                tocItem.setRawBytes(null);
                tocItem.setIsFunky(true);
                throw new EngineRuntimeException(e, ExceptionCode.EVENT_CM_CIRCULARITY, args);
            }
        } catch (ClassFormatError e) {
            String cfeWarning = "content element content is not a valid Java class file " + tocItem + ": " + e;
            logger.traceSummary(cfeWarning);
            logger.warn(cfeWarning);
            Object[] args = { name, tocItem.getElementNumber() + "" };
            tocItem.setRawBytes(null);
            tocItem.setIsFunky(true);
            throw new EngineRuntimeException(e, ExceptionCode.EVENT_CM_CLASS_FORMAT, args);
        } catch (Throwable t) {
            String defcWarning = "content element content defineClass failed " + tocItem + ": " + t;
            logger.traceSummary(defcWarning);
            logger.warn(defcWarning);
            tocItem.setRawBytes(null);
            tocItem.setIsFunky(true);
            throw new EngineRuntimeException(t, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null);
        } finally {
            defineClassDepth--;
            tocItem.setClassIsBeingDefined(false);
        }
    }
    
    /** set of kinds of recursive stuff we are doing; global but recreated per thread */
    private static ThreadLocal<Set<String>> ourStoryTL = new ThreadLocal<>();
    
    /** the per-thread tracker used to avoid recursion */
    private static final Set<String> getOurStory() {
        Set<String> ourStorySoFar = ourStoryTL.get();
        if (ourStorySoFar == null) {
            ourStorySoFar = new HashSet<String>();
            ourStoryTL.set(ourStorySoFar);
        }
        return ourStorySoFar;
    }
    
    /**
     * Obtain the bytes for a class or whatever from the ToC item given.
     * If the content was already read, the saved bytes are returned. 
     * If the bytes cannot be read (this can happen if the content is empty or too large)
     * then we return null and the next item, if any, is tried. 
     * A recursive call for the same item and name returns null.
     * @param tocItem
     * @param name
     * @return a non-empty array of bytes or null
     */
    private byte[] obtainElementBytes(CodeModuleToCItem tocItem, String name) {
        
        // The set is per thread, so only re-entry on the same thread is refused. The key combines
        // the item's string form and the class name. Two items with the same string form would
        // therefore share a key.
        Set<String> ourStorySoFar = getOurStory();
        
        String thisItem = "obtainElementBytes("+tocItem+",\"" + name + "\")";
        // A nested call on this thread for the same item and name returns null, which makes the
        // caller move on to the next TOC item instead of recursing.
        if (ourStorySoFar.contains(thisItem)) {
            makeANoteOfTheMadness(thisItem);
            return null;
        }
        
        try {
            ourStorySoFar.add(thisItem);
            return obtainElementBytesInternal(tocItem);
        } finally {
            ourStorySoFar.remove(thisItem);
        }
    }

    /**
     * make a note of a stopped recursion
     * @param thisItem
     */
    private void makeANoteOfTheMadness(String thisItem) {
        String madnessMessage = "CMCL: Recursion stopped: "+thisItem+" in "+this; 
        if (logger.isDetailTraceEnabled()) {
            logger.traceDetail(madnessMessage);  
        }
    }  
    
    /**
     * externals should call obtainElementBytes() only, not this 
     * @param tocItem
     * @return byte[] or null
     */
    private byte[] obtainElementBytesInternal(CodeModuleToCItem tocItem) {
        byte[] classBytes = tocItem.getRawBytes();
        if (classBytes == null) {
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL reading raw class from the CE content element " + tocItem);
            }
            ContentTransfer ct = tocItem.getContentTransfer();
            // Elements of 0 bytes or fewer, or larger than MAX_CLASS_SIZE, are skipped with a
            // warning. With the default of 200000, an element of 200001 bytes is skipped, while
            // one of exactly 200000 is read.
            int size = ct.get_ContentSize().intValue();
            if (size <= 0) {
                // this can happen if the content element data is empty or saved as empty by mistake
                String emtpyWarning = "empty content element read, skipped: " + tocItem + " for " + this;
                logger.traceSummary(emtpyWarning);
                logger.warn(emtpyWarning);             
                return null;
            } 
            if (size > MAX_CLASS_SIZE) {
                String tooBigWarning = "content element exceeds CMCL max class size, skipped: " + tocItem + " for " + this;
                logger.traceSummary(tooBigWarning);
                logger.warn(tooBigWarning);             
                return null;
            }
            classBytes =  new byte[size];
            InputStream is;
            // Security checking is disabled only while the content stream is opened. postRPC
            // restores the earlier value rather than forcing true, so nested callers keep their
            // own state.
            boolean previous = preRPC();
            try {
                is = ct.accessContentStream();
            } finally {
                postRPC(previous);
            }
            int offset = 0;
            int remaining = classBytes.length;
            try (is) {
                // read until the array is full or the stream ends, then close it
                while (remaining > 0) {
                    int count = is.read(classBytes, offset, remaining);
                    if (count <= 0) {
                        break;
                    }
                    offset += count;
                    remaining -= count;
                }
            } catch (IOException e) {
                String ioeWarning = "exception while reading content element content " + tocItem + ": " + e;
                logger.traceSummary(ioeWarning);
                logger.warn(ioeWarning); 
                throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null);
            }
            
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL   read raw class from the CE content element " + tocItem +
                                   ", "+ classBytes.length + " bytes");
            }
            // The bytes are kept so later lookups of other names in this element do not refetch
            // the content. They are dropped after a successful define or when the element turns
            // funky.
            tocItem.setRawBytes(classBytes);
        }
        return classBytes;
    }
    
    /**
     * Read a raw class (byte[]) from a JAR or ZIP and use that to construct a Class instance.
     * @param tocItem the JAR/ZIP TOC item
     * @param name  the class to be fetched
     * @return Class instance or null
     */
    private Class getRawClassFromJarZipElement(CodeModuleToCItem tocItem, String name) { 

        Set<String> ourStorySoFar = getOurStory();
        
        String thisItem = "getRawClassFromJarZipElement("+tocItem+",\"" + name + "\")";
        if (ourStorySoFar.contains(thisItem)) {
            makeANoteOfTheMadness(thisItem);
            return null;
        }
        
        try {
            ourStorySoFar.add(thisItem);
            return getRawClassFromJarZipElementInternal(tocItem, name);
        } finally {
            ourStorySoFar.remove(thisItem);
        }
    }
    
    /**
     * Externals should call getRawClassFromJarZipElement() not this.
     * @param tocItem
     * @param name
     * @return Class or null
     */
    private Class getRawClassFromJarZipElementInternal(CodeModuleToCItem tocItem, String name) {

        if (logger.isDetailTraceEnabled()) {
            traceDetailAtDepth(loadClassDepth, "CMCL search for class "+name+" in JAR/ZIP "+tocItem);
        }
        ClassLoader jarZipClassLoader = tocItem.getJarZipClassLoader();
        String resourcePath = classNameToResourcePath(name);
        InputStream resourceStream = jarZipClassLoader.getResourceAsStream(resourcePath);
        if (resourceStream == null) {
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL path "+resourcePath+" not found in JAR/ZIP; skipping");
            }
            return null;
        }
        
        if (logger.isDetailTraceEnabled()) {
            traceDetailAtDepth(loadClassDepth, "CMCL path "+resourcePath+" found in JAR/ZIP");
        }
        
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int count; 
        try (resourceStream) {
            // read returns -1 at end of stream. It returns 0 only for a zero-length buffer, which
            // cannot happen with this 8192-byte buffer.
            while ((count = resourceStream.read(buf)) >= 0) {
                baos.write(buf, 0, count);  
            }
        } catch (IOException e) {
            if (logger.isSummaryTraceEnabled()) {
                logger.traceSummary("exception while reading JAR/ZIP content: " + e);
            }
            throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null); 
        }
        try {
            byte[] classBytes = baos.toByteArray();
            defineClassDepth++;  // track nested defines
            Class<?> rawClass = definePackageThenClass("JarZip", name, classBytes);
            return rawClass;
        } catch (ClassCircularityError e) {
            // A tolerated nested circularity falls out of the catch and returns null below.
            // JAR/ZIP items are never marked funky, so a bad entry fails again on every lookup.
            if (defineClassDepth > 1) {
                // a circularity below the outermost define is tolerated
                String cfeWarning = "Ignoring unusual but legal class circularity (depth "+defineClassDepth+") " + tocItem + ": " + e;
                logger.traceSummary(cfeWarning);
                logger.warn(cfeWarning);
                
            } else {
                Object[] args = { name, tocItem.getElementNumber() + "" };
                throw new EngineRuntimeException(e, ExceptionCode.EVENT_CM_CIRCULARITY, args);
            }
        } catch (ClassFormatError e) {
            if (logger.isSummaryTraceEnabled()) {
                logger.traceSummary("JAR/ZIP content is not a valid Java class file: " + e);
            }
            Object[] args = { name, tocItem.getElementNumber() + "" };
            throw new EngineRuntimeException(e, ExceptionCode.EVENT_CM_CLASS_FORMAT, args);
        } catch (Throwable t) {
            if (logger.isSummaryTraceEnabled()) {
                logger.traceSummary("JAR/ZIP content defineClass failed: " + t);
            }
            throw new EngineRuntimeException(t, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null); 
        } finally {
            defineClassDepth--;
        }
        return null;
    }   
    
    /**
     * Compute a resource name for a class file
     * @param className to transform
     * @return non-null Java resource name, like a full path to the class file relative to the classpath root
     */
    private static String classNameToResourcePath(String className) {
        // For example, "a.b.Outer$Inner" becomes "a/b/Outer$Inner.class", relative to the
        // classpath root.
        String resourcePath = className.replace('.', '/') + ".class";
        return resourcePath;
    }


       /** simple nesting depth counter */
    private int loadClassDepth = 0;

    /** trace prefix characters showing the loadClass nesting depth */
    private static final String depthPrefix = "+++++++++*";

    /** packages whose classes are defined here from the parent's class resources; "!" means the package of the non-Code-Module class */
    private static final Set<String> nonDelegatedPackages;
    /** packages whose classes are never defined here unless on the augmented white list */
    private static final Set<String> yesDelegatedPackages;
    /** true if the non-delegated packages include "!" */
    private static final boolean ndpHasBang;


    /**
     * Load the named class, searching the parent and this classloader in the configured order.
     * 
     * @param name of the class to load
     * @param resolve if true, resolve the class
     * @return Class
     * @throws ClassNotFoundException
     */
    @Override
    public synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        // loadClass is synchronized per instance, which keeps the TOC flags and depth counters
        // consistent. loadClassDepth only sets the trace indent.
        try {
            ++loadClassDepth;
            return loadClassCounted(name, resolve);
        } finally {
            --loadClassDepth;
        }

    }

    /**
     * Load the named class, searching the parent and this classloader in the configured order.
     * 
     * @param name of the class to load
     * @param resolve if true, resolve the class
     * @return Class
     * @throws ClassNotFoundException
     */
    private Class<?> loadClassCounted(String name, boolean resolve) throws ClassNotFoundException {
       
        if (logger.isDetailTraceEnabled()) {
            traceDetailAtDepth(loadClassDepth,"CodeModuleClassLoader.loadClass(" + name + "," + resolve + ") " + this);
        }
       
        // Checking this loader's loaded classes first matters because defining the same name twice
        // in one classloader throws a LinkageError.
        Class<?> c = super.findLoadedClass(name);
        if (c != null) {
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL class " + name + " was found already loaded in JVM");
            }
        } else {

            // With parent-first, a ClassNotFoundException from this loader's own search after a
            // parent miss propagates to the caller. With child-first, the parent's
            // ClassNotFoundException does.
            if (doParentFirstForClasses) {                
                try {
                    c = parentClassLoader.loadClass(name);   
                    if (logger.isDetailTraceEnabled()) {
                        traceDetailAtDepth(loadClassDepth, "CMCL class " + name + " found by PARENT classloader 0x" + Integer.toHexString(System.identityHashCode(c.getClassLoader())));
                    }            
                } catch (ClassNotFoundException e) {
                    if (logger.isDetailTraceEnabled()) {
                        traceDetailAtDepth(loadClassDepth, "CMCL class " + name + " NOT found by PARENT classloader");
                    }
                    c = loadClassFromSomewhere(name);
                    if (logger.isDetailTraceEnabled()) {
                        traceDetailAtDepth(loadClassDepth, "CMCL class " + name + " found by CMCL classloader, CC="+(++classesLoaded));
                    }
                }   
            } else {
                // Only ClassNotFoundException falls through to the parent. An
                // EngineRuntimeException from a corrupt Code Module element propagates to the
                // caller, and the parent is not asked.
                try {
                    c = loadClassFromSomewhere(name);
                    if (logger.isDetailTraceEnabled()) {
                        traceDetailAtDepth(loadClassDepth, "CMCL class " + name + " found by CMCL classloader, CC="+(++classesLoaded));
                    }
                } catch (ClassNotFoundException e) {
                    if (logger.isDetailTraceEnabled()) {
                        traceDetailAtDepth(loadClassDepth, "CMCL class " + name + " NOT found by CMCL classloader");
                    }
                    c = parentClassLoader.loadClass(name);
                    if (logger.isDetailTraceEnabled()) {
                        traceDetailAtDepth(loadClassDepth, "CMCL class " + name + " found by PARENT classloader 0x" + Integer.toHexString(System.identityHashCode(c.getClassLoader())));
                    }
                }
            }
        }
        if (resolve) {
            if (logger.isDetailTraceEnabled()) {
                traceDetailAtDepth(loadClassDepth, "CMCL resolving " + c);
            }
            resolveClass(c);
        }
        return c;
        
    }

    /** 
     * Find a resource in the JBOJ or the Code Module; recursive calls for the same name return null.
     */
    @Override
    protected URL findResource(String name) {
        
        Set<String> ourStorySoFar = getOurStory();
        String thisItem = "findResource(\"" + name + "\")";

        // Same per-thread guard as obtainElementBytes: a nested lookup for the same name on this
        // thread returns null, which getResource treats as not found here.
        if (ourStorySoFar.contains(thisItem)) {
            makeANoteOfTheMadness(thisItem);
            return null;
        }
        try {
            ourStorySoFar.add(thisItem);
            return findResourceInternal(name);
        } finally {
            ourStorySoFar.remove(thisItem);
        }
    }
            
    /** externals should call findResource() only, not this */
    private URL findResourceInternal(String name) {
        
        if (logger.isDetailTraceEnabled()) {
            logger.traceDetail("CMCL CodeModuleClassLoader.findResource(" + name + ") " + this);
        }
        // A JBOJ takes precedence for resources. The Code Module TOC is then not consulted, and
        // neither is the JBOJ loader's parent, because findResource does not delegate.
        if (jbojClassLoader != null) {
            return jbojClassLoader.findResource(name);
        }
        if (!hasCodeModule()) {
            if (logger.isDetailTraceEnabled()) {
                logger.traceDetail("CMCL No CodeModule so " + name + " not found");
            }
            return null;
        }
        Iterator it = cmTOC.iterator();
        while (it.hasNext()) {
            CodeModuleToCItem tocItem = (CodeModuleToCItem) it.next();
            URL u;
            // An element matches when its retrieval name equals the resource name exactly. A
            // JAR/ZIP element is also searched inside, and a name match on the element itself is
            // returned first.
            if (name.equals(tocItem.getContentTransfer().get_RetrievalName())) {
                u = findResourceFromElement(tocItem);
                if (u != null) {
                    if (logger.isDetailTraceEnabled()) {
                        logger.traceDetail("CMCL resource " + name + " found at " + u);
                    }
                    return u;
                }
            }
            if (tocItem.isJarZipElement()) {
                u = getResourceFromJarZipElement(tocItem, name);
                if (u != null) {
                    if (logger.isDetailTraceEnabled()) {
                        logger.traceDetail("CMCL resource " + name + " found at " + u);
                    }
                    return u;
                }
            }
        }
        if (logger.isDetailTraceEnabled()) {
            logger.traceDetail("CMCL resource " + name + " not found");
        }
        return null;
    }

    /**
     * Give back a URL pointing to the content of a content element TOC item. Doesn't work for JAR/ZIP.
     * 
     * @param tocItem content element TOC item
     * @return URL pointing to the resource
     */
    private URL findResourceFromElement(CodeModuleToCItem tocItem) {

        // The URL addresses the element by its number within this Code Module. Both osId and cmId
        // must be non-null here, which hasCodeModule() guards for cmId.
        URL u = ContentElementURLutil.makeContentElementURL(connection, osId.toString(), "CodeModule",
                cmId.toString(), tocItem.getElementNumber(), -1, null);
        return u;
    }

    /**
     * Find all resources from the Code Module or JBOJ with the given name. The ordering is as presented by the sources.
     * 
     * @param name of the resource to find
     * @return Enumeration of URL, possibly empty
     */
    @Override
    protected Enumeration<URL> findResources(String name) {
        if (logger.isDetailTraceEnabled()) {
            logger.traceDetail("CMCL CodeModuleClassLoader.findResources(" + name + ") " + this);
        }
        if (jbojClassLoader != null) { 
            try {
                return jbojClassLoader.findResources(name);
            } catch (IOException e) {
               throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null); 
            }
        }
        // Without a Code Module or JBOJ the result is an empty enumeration, not null.
        Vector<URL> urls = new Vector<URL>();
        if (!hasCodeModule()) {
           if (logger.isDetailTraceEnabled()) {
               logger.traceDetail("CMCL No CodeModule so resource " + name + " not found");
           }
           return urls.elements();
        }
        Iterator it = cmTOC.iterator();
        while (it.hasNext()) {
            CodeModuleToCItem tocItem = (CodeModuleToCItem) it.next();
            URL u;
            if (name.equals( tocItem.getContentTransfer().get_RetrievalName())) {
                u = findResourceFromElement(tocItem);
                if (u != null) {
                    if (logger.isDetailTraceEnabled()) {
                        logger.traceDetail("CMCL resource " + name + " found at " + u);
                    }
                    urls.add(u);
                }
            }
            if (tocItem.isJarZipElement()) {
                u = getResourceFromJarZipElement(tocItem, name);
                if (u != null) {
                    if (logger.isDetailTraceEnabled()) {
                        logger.traceDetail("CMCL resource " + name + " found at " + u);
                    }
                    urls.add(u);
                }
            }
        }

        return urls.elements();
    }
    

    /**
     * This override makes resource lookup follow doParentFirstForResources. The inherited
     * ClassLoader.getResource always asks the parent first.
     */
    @Override
    public URL getResource(String name) {
        if (logger.isDetailTraceEnabled()) {
            logger.traceDetail("CMCL CodeModuleClassLoader.getResource(" + name + ") " + this);
        }
        URL u = null;
        if (doParentFirstForResources) {
            u = parentClassLoader.getResource(name);
            if (logger.isDetailTraceEnabled()) {
                logger.traceDetail("CMCL resource " + name + " PARENT result " + u);
            }
            if (u == null) {
                u = findResource(name);
                if (logger.isDetailTraceEnabled()) {
                    logger.traceDetail("CMCL resource " + name + " CMCL result " + u);
                }
            }
        } else {
            u = findResource(name);
            if (logger.isDetailTraceEnabled()) {
                logger.traceDetail("CMCL resource " + name + " CMCL result " + u);
            }
            if (u == null) {
               u = parentClassLoader.getResource(name);
               if (logger.isDetailTraceEnabled()) {
                   logger.traceDetail("CMCL resource " + name + " PARENT result " + u);
               }
            }           
        }
        return u;
    }

    /** look up a resource in the classloader of a JAR/ZIP TOC item */
    private URL getResourceFromJarZipElement(CodeModuleToCItem tocItem, String name) {
        ClassLoader cl = tocItem.getJarZipClassLoader(); 
        return cl.getResource(name);
    }

    @Override
    public InputStream getResourceAsStream(String name) {
        if (logger.isDetailTraceEnabled()) {
            logger.traceDetail("CMCL CodeModuleClassLoader.getResourceAsStream(" + name + ") " + this);
        }
        URL u = getResource(name);
        if (logger.isDetailTraceEnabled()) {
            logger.traceDetail("CMCL resource URL " + u);
        }
        if (u == null) {
            return null;
        }
        // Security checking is disabled around openStream for every URL, whether it comes from the
        // parent, the JBOJ or a content element.
        boolean previous = preRPC();
        try {
            return u.openStream();
        } catch (IOException e) {
            if (logger.isSummaryTraceEnabled()) {
                logger.traceSummary("exception while opening resource URL: " + u + "; " + e);
            }
            throw new EngineRuntimeException(e, ExceptionCode.E_UNEXPECTED_EXCEPTION, (Object[]) null); 
        } finally {
            postRPC(previous);
        }
    }
    
    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        if (logger.isDetailTraceEnabled()) {
            logger.traceDetail("CMCL CodeModuleClassLoader.getResources(" + name + ") " + this);
        }
        String firstString;
        String secondString;        
        Enumeration<URL> first;
        Enumeration<URL> second;
        // Both enumerations are drained in full and concatenated in the configured order. A URL
        // found by both sources appears twice.
        if (doParentFirstForResources) {
            firstString = "PARENT: ";
            secondString = "CMCL: ";
            first = parentClassLoader.getResources(name);
            second = findResources(name);
        } else {
            firstString = "CMCL: ";
            secondString = "PARENT: ";
            first = findResources(name);
            second = parentClassLoader.getResources(name);
        }
        
        Vector<URL> urls = new Vector<URL>();
        StringBuffer sb = null;
        if (logger.isDetailTraceEnabled()) {
            sb = new StringBuffer();
            sb.append("Resources:: ").append(firstString);
        }
        while (first.hasMoreElements()) {
            URL url = first.nextElement();
            if (logger.isDetailTraceEnabled() && sb!= null) {
                sb.append(url).append(", ");
            }
            urls.add(url);
        }
        if (logger.isDetailTraceEnabled() && sb!= null) {
            sb.append(" ... ").append(secondString);
        }
        while (second.hasMoreElements()) {
            URL url = second.nextElement();
            if (logger.isDetailTraceEnabled() && sb!= null) {
                sb.append(url).append(", ");
            }
            urls.add(url);
        }
        if (logger.isDetailTraceEnabled()) {
            logger.traceDetail("CMCL " + sb);
        }
        return urls.elements();
    }

    /** detail trace with a prefix showing the nesting depth */
    private static final void traceDetailAtDepth(int depth, String s) {
        String prefix;
        // The prefix length equals the depth, up to the 10-character string. Depth 3 gives "+++",
        // while depth 10 and beyond gives the whole string ending in '*', which marks the cap.
        if (depth <= 0) {
            prefix = "";
        } else if (depth > depthPrefix.length()) {
            prefix = depthPrefix;
        } else {
            prefix = depthPrefix.substring(0, depth);
        }
        logger.traceDetail(prefix + s);    
    }

    /** 
     *  release the cached content of all ToC items
     *  */
    protected void removedFromCacheCallback() {
        if (logger.isDetailTraceEnabled() && clInstances != null) {
            logger.traceDetail("CMCL cache size is now " + clInstances.size() + " of " + clInstances.getMaxEntries() );
        }
        // This tolerates a loader without a Code Module and a TOC already cleared by finalize.
        if (cmTOC == null || cmTOC.size() == 0) { return; }
        Iterator it = cmTOC.iterator();
        while (it.hasNext()) {
            CodeModuleToCItem tocItem = (CodeModuleToCItem) it.next();
            tocItem.uncacheToCItem();
        }
    }

    /** releases the ToC items when this classloader is collected */
    @Override protected void finalize() {
        if (logger.isDetailTraceEnabled()) {
            logger.traceDetail("CMCL finalize 0x" + Integer.toHexString(System.identityHashCode(this)) +" "+ this);
        }
        // The TOC items are released before the list is cleared and nulled. A later callback then
        // finds a null TOC and returns at once.
        removedFromCacheCallback();
        if (cmTOC != null) {
            cmTOC.clear();
        }
        cmTOC = null;
    }
    
    /** 
     * disable security checking before accessing content
     * @return the previous setting
     */
    static boolean preRPC() {
        // The previous value is returned so postRPC can restore it. That keeps nested
        // preRPC/postRPC pairs from re-enabling checks too early.
        boolean previous = ApiToEngineBridge.setSecurityCheckingDisabled(true);
        return previous;
    }
    
    /** 
     * restore security checking after accessing content
     * @param previous the setting returned by preRPC()
     */
    static void postRPC(boolean previous) {
        ApiToEngineBridge.setSecurityCheckingDisabled(previous);
    }
    
    private String nonCodeModuleClassName = null;
    private String bangPackageName = null;
        
    private boolean isNonDelegatedPackageClass(String className) {
        return isNonDelegatedPackageClass(className, bangPackageName);
    }

    private static final boolean isNonDelegatedPackageClass(String className, String bangPackageName) {
        // non-delegated package check; this is how we apply BANG, if present
        String packageName = Util.getPackageName(className);
        boolean isInList = Util.isInSomePackageCollection(packageName, CodeModuleClassLoader.nonDelegatedPackages);
        if (isInList) {
            return true;
        }
        // with "!" listed, the package of the non-Code-Module class is non-delegated too
        if (!ndpHasBang) {
            // Without "!", only the configured package list decides.
            return false;
        }
        // bangPackageName is null unless a custom class name was given, so equals returns false
        // and "!" adds nothing.
        boolean sameAsBase = packageName.equals(bangPackageName);
        return sameAsBase;
    }

    /**
     * @param className
     * @return true if the class is in one of the yes-delegated packages
     */
    private static final boolean isYesDelegatedPackageClass(String className) {
        // yes-delegated package check
        String packageName = Util.getPackageName(className);
        boolean isInList = Util.isInSomePackageCollection(packageName, CodeModuleClassLoader.yesDelegatedPackages);
        return isInList;
    }

}
