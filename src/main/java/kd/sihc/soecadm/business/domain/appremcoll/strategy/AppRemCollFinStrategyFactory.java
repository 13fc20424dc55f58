/*
 * Builds a set of finish strategies once, when the class loads, and picks the one that fits a
 * mapping. The set holds an instance of each subtype of the strategy interface found by scanning
 * this package, plus the activated extensions; lookups filter it by matchStrategy.
 */
package kd.sihc.soecadm.business.domain.appremcoll.strategy;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import kd.bos.dataentity.TypesContainer;
import kd.bos.extension.ExtensionFactory;

import org.reflections.Reflections;

public class AppRemCollFinStrategyFactory {
    private static final Set<AppRemCollFinishStrategy> STRATEGIES = new HashSet<>(16);

    static {
        Reflections reflections = new Reflections(AppRemCollFinStrategyFactory.class.getPackage().getName());
        Set<Class<? extends AppRemCollFinishStrategy>> subTypesOf
                = reflections.getSubTypesOf(AppRemCollFinishStrategy.class);

        for (Class<? extends AppRemCollFinishStrategy> aClass : subTypesOf) {
            STRATEGIES.add((AppRemCollFinishStrategy) TypesContainer.getOrRegisterSingletonInstance(aClass.getName()));
        }

        ExtensionFactory<AppRemCollFinishStrategy> factory = ExtensionFactory.getExtensionFacotry(AppRemCollFinishStrategy.class);
        STRATEGIES.addAll(factory.getActivateExtension());
    }

    public static AppRemCollFinishStrategy getStrategy(MappingStrategyBO
                                                               mappingStrategyBO) {
        // Highest getPriority wins: with priorities 0 and 10 both matching, the one with 10 is
        // returned. Equal priorities go to whichever the HashSet yields first, and null is
        // returned when nothing matches.
        return STRATEGIES.stream().filter(strategy -> strategy.matchStrategy(mappingStrategyBO))
                .max(Comparator.comparing(AppRemCollFinishStrategy::getPriority))
                .orElse(null);
    }
}
