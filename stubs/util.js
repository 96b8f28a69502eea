// Stand-in for the host's util module: inherits alone, which _stream_passthrough calls.
exports.inherits = function (ctor, superCtor) {
  ctor.super_ = superCtor;
  ctor.prototype = Object.create(superCtor.prototype, {
    constructor: {value: ctor, enumerable: false, writable: true, configurable: true}
  });
};
