package dortanex.tech.core;

/** A loader that a mediation loader may be handed (BaseMediationLoader.setAdLoader). */
public interface AdLoader {
}
