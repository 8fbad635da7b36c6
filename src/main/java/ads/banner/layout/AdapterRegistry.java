/*
 * Builds, on first use, one shared table that maps adapter names to adapter classes for banner,
 * interstitial, spread screen, native and video adapters. getInstance creates the registry and
 * then passes it to each adapter class's static load. Each load sits in its own try, so an Error
 * from one adapter skips only that adapter and the later loads still run. Entries go in through
 * registerAdapter and come back out through getAdapterClass, and both methods use the one HashMap
 * that the instance owns. The table is filled during the first getInstance call, so lookups made
 * after it see every adapter whose load finished.
 */
package ads.banner.layout;

import java.util.HashMap;

import ads.banner.layout.adapters.AdBaiduAdapter;
import ads.banner.layout.adapters.AdChinaAdapter;
import ads.banner.layout.adapters.AdFillAdapter;
import ads.banner.layout.adapters.AdMobAdapter;
import ads.banner.layout.adapters.AdProAdapter;
import ads.banner.layout.adapters.AdViewBIDAdapter;
import ads.banner.layout.adapters.AdViewDirectAdapter;
import ads.banner.layout.adapters.AdViewExchangeAdapter;
import ads.banner.layout.adapters.AdlantisAdapter;
import ads.banner.layout.adapters.AdroiAdapter;
import ads.banner.layout.adapters.AdsmarAdapter;
import ads.banner.layout.adapters.AduuAdapter;
import ads.banner.layout.adapters.AdwoAdapter;
import ads.banner.layout.adapters.AirAdAdapter;
import ads.banner.layout.adapters.AppMediaAdapter;
import ads.banner.layout.adapters.DomobAdapter;
import ads.banner.layout.adapters.EasouAdapter;
import ads.banner.layout.adapters.EventAdapter;
import ads.banner.layout.adapters.FractalAdapter;
import ads.banner.layout.adapters.GdtAdapter;
import ads.banner.layout.adapters.GreystripeAdapter;
import ads.banner.layout.adapters.InmobiAdapter;
import ads.banner.layout.adapters.IzpAdapter;
import ads.banner.layout.adapters.JdAdapter;
import ads.banner.layout.adapters.JiuXuAdapter;
import ads.banner.layout.adapters.LmMobAdapter;
import ads.banner.layout.adapters.MdotMAdapter;
import ads.banner.layout.adapters.MediaVAdapter;
import ads.banner.layout.adapters.MillennialAdapter;
import ads.banner.layout.adapters.MobFoxAdapter;
import ads.banner.layout.adapters.MobiSageAdapter;
import ads.banner.layout.adapters.MomarkAdapter;
import ads.banner.layout.adapters.O2omobiAdapter;
import ads.banner.layout.adapters.OupengAdapter;
import ads.banner.layout.adapters.PunchboxAdapter;
import ads.banner.layout.adapters.SmaatoAdapter;
import ads.banner.layout.adapters.SmartAdAdapter;
import ads.banner.layout.adapters.SuntengAdapter;
import ads.banner.layout.adapters.TinmooAdapter;
import ads.banner.layout.adapters.UmengAdapter;
import ads.banner.layout.adapters.VponAdapter;
import ads.banner.layout.adapters.WiyunAdapter;
import ads.banner.layout.adapters.WqAdapter;
import ads.banner.layout.adapters.YijifenAdapter;
import ads.banner.layout.adapters.YouMiAdapter;
import ads.banner.layout.adapters.ZestADZAdapter;
import ads.banner.layout.adapters.ZhiDianAdapter;
import ads.banner.layout.natives.adapters.BaiduAdapter;
import ads.banner.layout.natives.adapters.GDTAdapter;
import ads.banner.layout.screen.interstitial.adapters.AdWakerAdapter;
import ads.banner.layout.screen.interstitial.adapters.InMobiAdapter;
import ads.banner.layout.screen.interstitial.adapters.MixAdapter;
import ads.banner.layout.screen.interstitial.adapters.MopanAdapter;
import ads.banner.layout.screen.interstitial.adapters.PunchBoxAdapter;
import ads.banner.layout.screen.interstitial.adapters.SmartMadAdapter;
import ads.banner.layout.screen.interstitial.adapters.WapsAdapter;
import ads.banner.layout.screen.spreadscreen.adapters.AdBaiduSpreadAdapter;
import ads.banner.layout.screen.spreadscreen.adapters.AdFillSpreadAdapter;
import ads.banner.layout.screen.spreadscreen.adapters.AdViewBIDSpreadAdapter;
import ads.banner.layout.screen.spreadscreen.adapters.AdroiSpreadAdapter;
import ads.banner.layout.screen.spreadscreen.adapters.AduuSpreadAdapter;
import ads.banner.layout.screen.spreadscreen.adapters.DomobSpreadAdapter;
import ads.banner.layout.screen.spreadscreen.adapters.GdtSpreadAdapter;
import ads.banner.layout.screen.spreadscreen.adapters.OupengSpreadAdapter;
import ads.banner.layout.screen.spreadscreen.adapters.SuntengSpreadAdapter;
import lhg.a.d.o.g.video.adapters.AdViewBIDVideoAdapter;
import lhg.a.d.o.g.video.adapters.ChartboostVideoAdapter;
import lhg.a.d.o.g.video.adapters.InMobiVideoAdapter;
import lhg.a.d.o.g.video.adapters.SuntengVideoAdapter;
import lhg.a.d.o.g.video.adapters.TapjoyVideoAdapter;

/**
 * The class is final and its constructor is private, so getInstance is the only way to get a
 * registry, and no subclass can change how it registers or looks up adapters.
 */
public final class AdapterRegistry {
	/**
	 * This stays null until the first getInstance call. Because it is static, every caller in the
	 * class loader shares the same registry once it is set.
	 */
	private static AdapterRegistry instance = null;
	/**
	 * Keys are adapter names as passed to registerAdapter, and values are Class objects. The map
	 * is a raw HashMap, so getAdapterClass has to cast each value. A second put under an existing
	 * name replaces the earlier class.
	 */
	private HashMap adapterClasses = null;

	/**
	 * The constructor only creates an empty map. The adapters are loaded in getInstance after this
	 * returns, so a registry fresh from the constructor has no entries.
	 */
	private AdapterRegistry() {
		adapterClasses = new HashMap();
	}

	public static AdapterRegistry getInstance() {
		if (instance == null) {
			// The field is assigned before any load runs. So a load that calls getInstance gets
			// this same object back, instead of finding null, building a second registry and
			// starting another round of loads.
			instance = new AdapterRegistry();

			// Each adapter registers itself; an adapter whose SDK is missing throws an Error and is skipped.
			try {
				// Only Error and its subclasses are caught, for example NoClassDefFoundError when
				// a class that load refers to cannot be linked. An Exception thrown by a load is
				// not caught: it leaves getInstance and the loads after it never run. Since the
				// field was already set, later calls return that partly filled registry and do not
				// try the loads again.
				AdViewDirectAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				AdViewExchangeAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				// loadOld runs on the same class right after load. If both register the same name,
				// the entry from loadOld is kept, because put overwrites.
				AdViewExchangeAdapter.loadOld(instance);
			} catch (Error e) {
			}

			try {
				AdBaiduAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				O2omobiAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				AdChinaAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				AdlantisAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				AdMobAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				FractalAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				AduuAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				AdwoAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				// These blocks run in source order. If two loads register the same name, the one
				// that runs later decides which class getAdapterClass returns for it.
				AirAdAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				AppMediaAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				DomobAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				EventAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				GdtAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				GreystripeAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				InmobiAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				IzpAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				LmMobAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				MdotMAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				MillennialAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				MobiSageAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				MomarkAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				SmaatoAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				SmartAdAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				TinmooAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				UmengAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				VponAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				WiyunAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				WqAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ZestADZAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				PunchboxAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				AdFillAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ZhiDianAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				MediaVAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				YijifenAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				EasouAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				AdroiAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				JdAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				AdProAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				AdsmarAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				AdViewBIDAdapter.load(instance);
			} catch (Error e) {

			}

            try {
                MobFoxAdapter.load(instance);
            } catch (Error e) {

            }

            try {
                JiuXuAdapter.load(instance);
            } catch (Error e) {

            }

            try {
                YouMiAdapter.load(instance);
            } catch (Error e) {

            }

            try {
                OupengAdapter.load(instance);
            } catch (Error e) {

            }
            try {
                SuntengAdapter.load(instance);
            } catch (Error e) {

            }


			// interstitial adapters
			try {
				// Interstitial adapters that share a simple name with a banner adapter are written
				// with their full package name, because the imports already bind that simple name
				// to the banner adapters package. Only interstitial classes with unique simple
				// names are imported.
				ads.banner.layout.screen.interstitial.adapters.AdViewBIDAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.AdChinaAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				ads.banner.layout.screen.interstitial.adapters.AdwoAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				ads.banner.layout.screen.interstitial.adapters.DomobAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				// InMobiAdapter differs only in letter case from the banner InmobiAdapter. Java
				// names are case-sensitive, so both imports coexist, and this one is the
				// interstitial class.
				InMobiAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				SmartMadAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				ads.banner.layout.screen.interstitial.adapters.YijifenAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.AdMobAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.MobiSageAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				// PunchBoxAdapter is the interstitial class, and PunchboxAdapter, with a
				// lower-case b, is the banner one. As above, the letter case alone tells the two
				// imports apart.
				PunchBoxAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.YouMiAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				WapsAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.AdFillAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.ZhiDianAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.LmMobAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				MixAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.AduuAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.WqAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.AdBaiduAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				ads.banner.layout.screen.interstitial.adapters.AdViewBIDAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.GdtAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.O2omobiAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.EventAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				AdWakerAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				ads.banner.layout.screen.interstitial.adapters.MediaVAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				ads.banner.layout.screen.interstitial.adapters.EasouAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.AdroiAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				MopanAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.JdAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.AdProAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.AdsmarAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ads.banner.layout.screen.interstitial.adapters.MobFoxAdapter.load(instance);
			} catch (Error e) {
			}

            try {
                ads.banner.layout.screen.interstitial.adapters.JiuXuAdapter.load(instance);
            } catch (Error e) {
            }

			try {
				ads.banner.layout.screen.interstitial.adapters.SmaatoAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				ads.banner.layout.screen.interstitial.adapters.VponAdapter.load(instance);
			} catch (Error e) {

			}

            try {
                ads.banner.layout.screen.interstitial.adapters.OupengAdapter.load(instance);
            } catch (Error e) {

            }
            try {
                ads.banner.layout.screen.interstitial.adapters.SuntengAdapter.load(instance);
            } catch (Error e) {

            }

			try {
				ads.banner.layout.screen.interstitial.adapters.AdViewExchangeAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				ads.banner.layout.screen.interstitial.adapters.AdViewDirectAdapter.load(instance);
			} catch (Error e) {
			}

			// spread screen adapters

			try {
				// Every spread screen adapter has a simple name ending in SpreadAdapter, which no
				// other group uses, so all of them are imported and called without a package name.
				AdViewBIDSpreadAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				AdFillSpreadAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				AdBaiduSpreadAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				AdroiSpreadAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				GdtSpreadAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				DomobSpreadAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				AduuSpreadAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				OupengSpreadAdapter.load(instance);
			} catch (Error e) {

			}

            try {
                SuntengSpreadAdapter.load(instance);
            } catch (Error e) {

            }

			// native ads adapters
			try {
				// In the native group, names that clash with a banner import are written in full.
				// GDTAdapter and BaiduAdapter are imported because their simple names differ from
				// the banner GdtAdapter and AdBaiduAdapter.
				ads.banner.layout.natives.adapters.AdViewBIDAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				GDTAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				ads.banner.layout.natives.adapters.MobiSageAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				ads.banner.layout.natives.adapters.JdAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				BaiduAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				ads.banner.layout.natives.adapters.InMobiAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				ads.banner.layout.natives.adapters.AdsmarAdapter.load(instance);
			} catch (Error e) {
			}

			try {
				ads.banner.layout.natives.adapters.AdMobAdapter.load(instance);
			} catch (Error e) {
			}

            try {
                ads.banner.layout.natives.adapters.SuntengAdapter.load(instance);
            } catch (Error e) {
            }
			
			// video ads adapters
			try {
				// The video adapters come from their own package and are imported by simple name.
				// They are loaded last, so if one of them registers a name that an earlier group
				// also used, its class is the one that stays.
				AdViewBIDVideoAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				ChartboostVideoAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				TapjoyVideoAdapter.load(instance);
			} catch (Error e) {

			}

			try {
				InMobiVideoAdapter.load(instance);
			} catch (Error e) {

			}

            try {
                SuntengVideoAdapter.load(instance);
            } catch (Error e) {
            }

		}
		// After the first call this returns the same object straight away. The adapter loads run
		// at most once per class loader.
		return instance;
	}

	/**
	 * Returns null for a name that was never registered, including a name whose adapter's load
	 * threw before registering, so callers must check for null. The cast cannot fail for entries
	 * added through registerAdapter, because that method accepts only a Class.
	 */
	public final Class getAdapterClass(String name) {
		return (Class) adapterClasses.get(name);
	}

	/**
	 * A put under an existing name replaces the earlier class without any warning. HashMap accepts
	 * a null key, so a null name is stored too, and getAdapterClass(null) will then find it.
	 */
	public final void registerAdapter(String name, Class adapterClass) {
		adapterClasses.put(name, adapterClass);
	}

}
