// Stand-in for the host's Transform stream: write, push and read alone, as PassThrough and its users call them.
module.exports = Transform;

function Transform(options) {
  this.objectMode = !!(options && options.objectMode);
  this.queue = [];
}

Transform.prototype.write = function (chunk, encoding, cb) {
  var stream = this;
  this._transform(chunk, encoding, function (err, data) {
    if (data != null)
      stream.push(data);
    if (cb)
      cb(err);
  });
};

Transform.prototype.push = function (chunk) {
  this.queue.push(chunk);
};

Transform.prototype.read = function () {
  if (this.queue.length === 0)
    return null;
  return this.objectMode ? this.queue.shift() : this.queue.splice(0).join('');
};
