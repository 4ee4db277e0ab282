package vn.fennetra.wservice;

/**
 * Marker of the service interfaces that ServiceFactory creates.
 */
public interface IBaseService {
}
