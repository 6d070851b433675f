// Part of the backend stand-in replacing the real Parse server: loads the sample data of data.json
// (class name -> objects with fixed objectIds) through the REST API with the master key, idempotently:
// PUT when the object exists, else POST with its objectId; classes in the order they appear.
const data = require('./data.json');

const URL = 'http://127.0.0.1:1337/parse/classes/';
const HEADERS = {
    'X-Parse-Application-Id': 'garvetia',
    'X-Parse-Master-Key': 'garvetia-master-key',
    'Content-Type': 'application/json'
};

async function call(method, path, body) {
    const res = await fetch(URL + path, { method, headers: HEADERS, body: body && JSON.stringify(body) });
    if(!res.ok && !(method === 'GET' && res.status === 404)) throw new Error(`${method} ${path}: ${res.status} ${await res.text()}`);
    return res.status;
}

(async () => {
    for(const [className, objects] of Object.entries(data)) {
        for(const object of objects) {
            const { objectId, ...fields } = object;
            if(await call('GET', `${className}/${objectId}`) === 200) await call('PUT', `${className}/${objectId}`, fields);
            else await call('POST', className, object);
        }
        console.log(`loaded ${objects.length} ${className}`);
    }
})().catch(e => {
    console.error(e.message);
    process.exit(1);
});
